package com.dalrador.androidnative.core.models;

/**
 * One search suggestion for the text typed so far.
 */
public class SearchSuggestion {
    public String text;
}
