package com.dalrador.androidnative.core.enums;

/**
 * Result groups of the search screen. ALL_RESULTS is the aggregate view over every group.
 */
public enum SearchFilterGroupTypes {
    ALL_RESULTS,
    PEOPLE,
    PAGES,
    GROUPS,
    POSTS,
    TAGS,
    STREAMS
}
