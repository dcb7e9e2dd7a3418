package com.dalrador.androidnative.core.models;

/**
 * Section header row of a list, holding the header's text.
 */
public class RecyclerSectionHeader {
    private String mText;

    public RecyclerSectionHeader(String text) {
        this.mText = text;
    }

    public String getText() {
        return mText;
    }
}
