/*
 * Single callback with no arguments, for its listener to act on.
 */
package com.dalrador.androidnative.base.interfaces;

public interface SearchClearAllFiltersListener {

    void onClearAllFiltersSelected();

}
