package com.dalrador.androidnative.core.models;

/**
 * Footer row of a list, holding the text shown at its end.
 */
public class RecyclerFooter {
    private String mText;

    public RecyclerFooter(String text) {
        this.mText = text;
    }

    public String getText() {
        return mText;
    }
}
