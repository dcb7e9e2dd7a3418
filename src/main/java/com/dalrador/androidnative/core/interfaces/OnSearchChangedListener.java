/*
 * Receives the current search text each time it changes.
 */
package com.dalrador.androidnative.core.interfaces;

public interface OnSearchChangedListener {
    void onSearchChanged(String text);
}
