/*
 * Holds the text for a list footer. It stays null until it is set by the constructor or by
 * setText, and setText returns this same object so calls can be chained.
 */
package com.dalrador.androidnative.events.temp.models;

import com.dalrador.androidnative.events.temp.interfaces.RecyclerSectionBannerInterface;

/**
 * Model, used to display a footer in a list
 */
public class DefaultListSectionFooter implements RecyclerSectionBannerInterface {
    private String mText;

    public DefaultListSectionFooter() {}

    public DefaultListSectionFooter(String text){
        mText = text;
    }

    @Override
    public RecyclerSectionBannerInterface setText(String text){
        mText = text;

        return this;
    }

    @Override
    public String getText() {
        return mText;
    }
}
