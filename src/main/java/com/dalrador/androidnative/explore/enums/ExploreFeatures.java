package com.dalrador.androidnative.explore.enums;

/**
 * The explore tabs. ExploreTabLayout builds one tab per value in this order, which matches the
 * order ExploreFragment adds its pages in.
 */
public enum ExploreFeatures {
    FEATURED,
    EVENTS,
    GROUPS,
    PEOPLE,
    PAGES
}
