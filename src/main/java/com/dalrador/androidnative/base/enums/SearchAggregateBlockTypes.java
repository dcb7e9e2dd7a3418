package com.dalrador.androidnative.base.enums;

/**
 * The result blocks of the aggregate search screen, each with a "see all" action.
 */
public enum SearchAggregateBlockTypes {
    PEOPLE,
    PAGES,
    GROUPS,
    POSTS,
    TAGS,
    STREAMS
}
