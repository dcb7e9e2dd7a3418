/*
 * Builds and sends a paged member directory search, either within one group or across the
 * community, and passes the raw response text to a SearchListener. The exclude-type helpers give
 * the list that searchDirectory sends as exclude_types to leave groups or pages out of the
 * results. A failed request is logged, and the listener then only hears onFailureCompletion.
 */
package com.dalrador.androidnative.core.util;

import android.content.Context;

import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.interfaces.SearchListener;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Member directory searches.
 */
public class SearchUtils {

    private static final int SEARCH_LIMIT = 20;

    /**
     * Membership type codes of groups and pages.
     */
    private static final String TYPE_GROUP = "G";
    private static final String TYPE_PAGE = "P";

    private SearchUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Returns a new list each call, so a caller may add to it without affecting later calls.
     */
    public static List<String> getGroupExcludeTypes() {
        ArrayList<String> types = new ArrayList<>();
        types.add(TYPE_GROUP);
        return types;
    }

    public static List<String> getPageExcludeTypes() {
        ArrayList<String> types = new ArrayList<>();
        types.add(TYPE_PAGE);
        return types;
    }

    /**
     * Searches the directory one page at a time.
     *
     * @param inGroupDirectory true to search the members of the group; false to search the whole
     *                         community, where a given group is only sent along as context.
     */
    public static void searchDirectory(Context context, String query, int page, Group group, boolean inGroupDirectory,
                                       List<String> excludeTypes, final SearchListener listener) {
        Map<String, Object> params = new HashMap<>();
        // A null query is sent as an empty string; e.g. query null and page 2 give q="", page=2,
        // limit=20.
        params.put("q", query != null ? query : "");
        params.put("page", page);
        params.put("limit", SEARCH_LIMIT);
        // exclude_types is left out for a null or empty list rather than sent empty.
        if (excludeTypes != null && !excludeTypes.isEmpty()) {
            params.put("exclude_types", excludeTypes);
        }

        String endpoint;
        // With inGroupDirectory true but no group, the search falls through to the community
        // endpoint without a group_id.
        if (inGroupDirectory && group != null) {
            endpoint = Endpoints.searchGroupDirectory(group.id);
        } else {
            endpoint = Endpoints.searchCommunity;
            if (group != null) {
                params.put("group_id", group.id);
            }
        }

        // The listener may be null, so each handler callback checks it before use.
        Request.get(context, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Only logs; the listener hears of the failure through onFailureCompletion.
                DLog.e("Directory search failed with status " + statusCode + ": " + response);
            }

            @Override
            protected void onFailureCompletion() {
                if (listener != null) {
                    listener.onFailureCompletion();
                }
            }
        });
    }
}
