/*
 * Receives the object behind the clicked list item.
 */
package com.dalrador.androidnative.core.interfaces;

public interface RecyclerViewClickListener {
    void onItemSelected(Object selectedObject);
}
