/*
 * A selectable option that pairs a display label with the value sent in a query. equals and
 * hashCode compare only those two strings, so two filters that differ only in isSelected count as
 * equal.
 */
package com.dalrador.androidnative.core.models;

import java.util.Objects;

public class Filter {
    public String displayName, queryValue;
    public boolean isSelected;

    public Filter() {}

    public Filter(String displayName, String queryValue) {
        this.displayName = displayName;
        this.queryValue = queryValue;
    }

    public void setData(String displayName, String queryValue) {
        this.displayName = displayName;
        this.queryValue = queryValue;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * isSelected is ignored. For example, a selected and an unselected ("Events", "event") filter
     * are equal, so collection lookups match either one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        Filter filter = (Filter) o;

        return Objects.equals(displayName, filter.displayName)
                && Objects.equals(queryValue, filter.queryValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, queryValue);
    }
}
