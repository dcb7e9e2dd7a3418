/*
 * Builds query-parameter maps for store API calls and hands each to Request together with the app
 * context and the caller's response handler, so results arrive only through that handler and no
 * method returns data. One shared instance comes from getInstance. The listing, exclusive,
 * auction, search and points-bundle methods start from getValidatedPaginatedRequestParams. Where
 * categories are passed, their ids are added, and then each method adds its own keys (type, sort
 * or filters) before the GET. Orders differ: they use a POST with the caller's map passed through
 * unchanged.
 */
package com.dalrador.androidnative.drundstore.repositories;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Category;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.repositories.BaseRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreRepository extends BaseRepository {

    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    static StoreRepository mInstance;

    public static StoreRepository getInstance()
    {
        // Created lazily on the first call; every later call returns that same object.
        if (mInstance == null)
        {
            mInstance = new StoreRepository();
        }

        return mInstance;
    }

    public void getStoreMembershipForPoints(final CustomHttpResponseHandler responseHandler)
    {
        // Sends no query parameters; the membership data reaches the caller only through
        // responseHandler.
        Request.get(
                Dalrador.getAppContext(),
                Endpoints.getStoreMembershipForPoints(),
                null,
                responseHandler);
    }

    public void getTimedItems(
            Map<String, Object> params,
            ArrayList<Category> categories,
            Filter filter,
            CustomHttpResponseHandler responseHandler)
    {
        // Base map of pagination parameters derived from the caller's params; every put below adds
        // to or overwrites a key in it.
        Map<String, Object> map = getValidatedPaginatedRequestParams(params);

        map.put("type", "listings");

        // A null list and an empty list both leave category_id out, because the key is set only
        // when at least one id was collected; for example, categories with ids 4 and 9 send
        // category_id [4, 9].
        if (categories != null)
        {
            ArrayList<Integer> catIds = new ArrayList<>();
            for (Category category : categories) {
                catIds.add(Integer.valueOf(category.id));
            }
            if (catIds.size() > 0)
            {
                map.put("category_id", catIds);
            }
        }

        // A filter whose queryValue is empty, as with the relevance entry from StoreUtils, adds no
        // sort key.
        if (filter != null && !filter.queryValue.isEmpty())
        {
            map.put("sort", filter.queryValue);
        }

        // Timed listings send both filter values together as a list, whereas the exclusive and
        // search requests send one plain string.
        ArrayList<String> filters = new ArrayList<>();
        filters.add("time-limited");
        filters.add("community");

        map.put("filters", filters);

        DLog.flattenMap(map);

        Request.get(
                Dalrador.getAppContext(),
                Endpoints.getStoreTimedListings(),
                map,
                responseHandler);
    }

    public void getExclusiveItems(
            Map<String, Object> params,
            ArrayList<Category> categories,
            Filter filter,
            CustomHttpResponseHandler responseHandler)
    {
        Map<String, Object> map = getValidatedPaginatedRequestParams(params);

        // Same "listings" type as the timed request; what sets the two apart is the endpoint and
        // the single "community" filter value.
        map.put("type", "listings");

        if (categories != null)
        {
            ArrayList<Integer> catIds = new ArrayList<>();
            for (Category category : categories) {
                catIds.add(Integer.valueOf(category.id));
            }
            if (catIds.size() > 0)
            {
                map.put("category_id", catIds);
            }
        }

        if (filter != null && !filter.queryValue.isEmpty())
        {
            map.put("sort", filter.queryValue);
        }

        map.put("filters", "community");

        Request.get(
                Dalrador.getAppContext(),
                Endpoints.getStoreExclusiveListings(),
                map,
                responseHandler);
    }

    public void getAuctionItems(Map<String, Object> params, ArrayList<Category> categories, Filter filter, CustomHttpResponseHandler responseHandler)
    {
        Map<String, Object> map = getValidatedPaginatedRequestParams(params);

        // Auctions use their own type, and their filter goes under a different key from the
        // listing methods.
        map.put("type", "auctions");

        if (categories != null)
        {
            ArrayList<Integer> catIds = new ArrayList<>();
            for (Category category : categories) {
                catIds.add(Integer.valueOf(category.id));
            }
            if (catIds.size() > 0)
            {
                map.put("category_id", catIds);
            }
        }

        // The filter goes under "filters", not "sort", and is sent even when its queryValue is
        // empty, since only null is checked here.
        if (filter != null)
        {
            map.put("filters", filter.queryValue);
        }

        Request.get(
                Dalrador.getAppContext(),
                Endpoints.getStoreAuctions(),
                map,
                responseHandler);
    }

    public void searchStore(
            Map<String, Object> params,
            ArrayList<Category> categories,
            Filter filter,
            CustomHttpResponseHandler responseHandler)
    {
        // No type key is set, so the search is not narrowed to listings or auctions.
        Map<String, Object> map = getValidatedPaginatedRequestParams(params);

        if (categories != null)
        {
            ArrayList<Integer> catIds = new ArrayList<>();
            for (Category category : categories) {
                catIds.add(Integer.valueOf(category.id));
            }
            if (catIds.size() > 0)
            {
                map.put("category_id", catIds);
            }
        }

        if (filter != null && !filter.queryValue.isEmpty())
        {
            map.put("sort", filter.queryValue);
        }

        map.put("filters", "community");

        Request.get(
                Dalrador.getAppContext(),
                "https://mobileapi.app.example/v3.1.0/store/",
                map,
                responseHandler);
    }

    public void getSearchSuggestions(Map<String, Object> params, CustomHttpResponseHandler responseHandler)
    {
        // A fresh map is used, so the only_listings flag is never written into the caller's map;
        // with null params the flag is the only parameter.
        HashMap<String, Object> map = new HashMap<>();

        if (params != null)
        {
            map.putAll(params);
        }

        map.put("only_listings", "on");

        Request.get(
                Dalrador.getAppContext(),
                "https://mobileapi.app.example/v3.1.0/search/suggestions",
                map,
                responseHandler);
    }

    public void getStorePointsBundles(Map<String, Object> params, CustomHttpResponseHandler responseHandler)
    {
        Map<String, Object> map = getValidatedPaginatedRequestParams(params);

        // Bundles reuse the paginated parameters with their own type and take no category or sort
        // input.
        map.put("type", "points_bundle");

        Request.get(
                Dalrador.getAppContext(),
                Endpoints.getStoreBundles(),
                map,
                responseHandler);
    }

    public void createCommunityPointsStoreOrder(int shippingId,
                                                HashMap<String, Object> params,
                                                CustomHttpResponseHandler responseHandler)
    {
        // Posts params as given, without pagination validation; the shipping id only selects the
        // endpoint that Endpoints builds.
        Request.post(
                Dalrador.getAppContext(),
                Endpoints.createCommunityStoreOrder(shippingId),
                params,
                responseHandler);
    }
}
