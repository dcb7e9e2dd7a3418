package com.dalrador.androidnative.core.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Header row of filtered search results: the title of the result group and the filters applied,
 * which the row offers to clear.
 */
public class SearchClearFiltersModel {
    public String title;

    public HashMap<String, ArrayList<SearchFilterItem>> filters;

    public void setData(HashMap<String, ArrayList<SearchFilterItem>> filters, String title) {
        this.filters = filters;
        this.title = title;
    }
}
