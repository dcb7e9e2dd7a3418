package com.dalrador.androidnative.core.models;

/**
 * The "see all results" row under the search suggestions. text is the current search text.
 */
public class SearchSuggestionSeeAllModel {
    public String text;
}
