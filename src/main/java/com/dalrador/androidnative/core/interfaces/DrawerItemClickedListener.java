/*
 * Called when a drawer item is clicked; no item is passed along.
 */
package com.dalrador.androidnative.core.interfaces;

public interface DrawerItemClickedListener {
    void onItemClicked();
}
