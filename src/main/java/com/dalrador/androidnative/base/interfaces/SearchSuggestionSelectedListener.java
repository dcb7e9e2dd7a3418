/*
 * Single callback that passes a suggestion to its listener as plain text.
 */
package com.dalrador.androidnative.base.interfaces;

public interface SearchSuggestionSelectedListener {

    void onSearchSuggestionSelected(String text);

}
