/*
 * Called when the action button of an empty-list view is clicked.
 */
package com.dalrador.androidnative.core.interfaces;

public interface NoContentActionButtonListener {
    void onButtonClicked();
}
