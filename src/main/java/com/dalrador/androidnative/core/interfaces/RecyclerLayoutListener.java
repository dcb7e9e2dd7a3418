package com.dalrador.androidnative.core.interfaces;

/**
 * Callbacks from a RecyclerLayout: pull to refresh, and reaching the end of the loaded list.
 */
public interface RecyclerLayoutListener {
    void refresh();
    void onNextPage();
}
