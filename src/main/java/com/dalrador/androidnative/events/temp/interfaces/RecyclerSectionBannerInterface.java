package com.dalrador.androidnative.events.temp.interfaces;

/**
 * Allows a model to be used as a header or footer section in a list.
 */
public interface RecyclerSectionBannerInterface {
    /**
     * Returns the same object so calls can be chained.
     */
    RecyclerSectionBannerInterface setText(String text);
    String getText();
}
