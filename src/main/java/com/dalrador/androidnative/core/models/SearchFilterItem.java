package com.dalrador.androidnative.core.models;

/**
 * One choice of a search filter group: the label shown and the value sent as the request param.
 */
public class SearchFilterItem {
    public String name;

    private Object mRequestParam;

    public SearchFilterItem(String name, Object requestParam) {
        this.name = name;
        this.mRequestParam = requestParam;
    }

    public Object getRequestParam() {
        return mRequestParam;
    }
}
