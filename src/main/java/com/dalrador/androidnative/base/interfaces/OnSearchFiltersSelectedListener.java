/*
 * Single callback that gives its listener a filter group type along with a map from string keys to
 * lists of SearchFilterItem values.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.core.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.core.models.SearchFilterItem;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnSearchFiltersSelectedListener {

    void onSearchFiltersSelected(SearchFilterGroupTypes type, HashMap<String, ArrayList<SearchFilterItem>> params);

}
