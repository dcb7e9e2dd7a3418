/*
 * Picks the search endpoint for a filter group: each of the six listed group types has its own
 * endpoint, while null or any other constant falls back to the general search endpoint.
 */
package com.dalrador.androidnative.core.util;

import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.SearchFilterGroupTypes;

/**
 * Maps a search filter group to the endpoint that searches it.
 */
public class SearchFilterUtils {

    private SearchFilterUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static String getSearchEndpoint(SearchFilterGroupTypes type) {
        if (type == null) {
            // Null is handled here because switching on a null enum throws a NullPointerException.
            return Endpoints.search;
        }
        switch (type) {
            case PEOPLE:
                return Endpoints.searchPeople;
            case PAGES:
                return Endpoints.searchPages;
            case GROUPS:
                return Endpoints.searchGroups;
            case POSTS:
                return Endpoints.searchPosts;
            case TAGS:
                return Endpoints.searchTags;
            case STREAMS:
                return Endpoints.searchStreams;
            // Reached by enum constants that have no case above.
            default:
                return Endpoints.search;
        }
    }
}
