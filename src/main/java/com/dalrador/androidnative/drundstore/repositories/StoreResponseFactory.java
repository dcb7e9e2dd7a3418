/*
 * Produces fake paginated StoreItemResponse objects in memory for time-limited, listing and
 * auction items. Each public method gets a start and an end index from the base factory's helpers
 * using page, perPage and total. It passes the same three values with the response to
 * setupPaginator, then fills data with one generated item per index in that inclusive range. Each
 * item is derived only from its index, so a given index always yields the same field values.
 */
package com.dalrador.androidnative.drundstore.repositories;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.responses.StoreItemResponse;
import com.dalrador.androidnative.core.repositories.BaseResponseFactory;

import java.util.ArrayList;

public class StoreResponseFactory extends BaseResponseFactory {

    private static final int LIMIT = 15;

    public static StoreItemResponse getTimeLimitedStoreItemResponse(int page, int perPage, int total)
    {
        StoreItemResponse mockResponse = new StoreItemResponse();
        // The list starts empty, so if the start index exceeds the end index the loop never runs
        // and data stays empty.
        mockResponse.data = new ArrayList<>();

        int startLocation = getStartLocation(page, perPage, total);
        int endLocation = getEndLocation(page, perPage, total);

        setupPaginator(mockResponse, page, perPage, total);

        // Both bounds are included: start 15 and end 29 add 15 items.
        for (int i = startLocation; i <= endLocation; i++)
        {
            // Reuses the listing builder, so time-limited items carry type "listing" and ids from
            // 1000 up.
            mockResponse.data.add(getListingStoreItem(i));
        }

        return mockResponse;
    }

    public static StoreItemResponse getListingStoreItemResponse(int page, int perPage, int total)
    {
        StoreItemResponse mockResponse = new StoreItemResponse();
        mockResponse.data = new ArrayList<>();

        int startLocation = getStartLocation(page, perPage, total);
        int endLocation = getEndLocation(page, perPage, total);

        setupPaginator(mockResponse, page, perPage, total);

        for (int i = startLocation; i <= endLocation; i++)
        {
            mockResponse.data.add(getListingStoreItem(i));
        }

        return mockResponse;
    }

    public static StoreItemResponse getAuctionStoreItemResponse(int page, int perPage, int total)
    {
        StoreItemResponse mockResponse = new StoreItemResponse();
        mockResponse.data = new ArrayList<>();

        int startLocation = getStartLocation(page, perPage, total);
        int endLocation = getEndLocation(page, perPage, total);

        setupPaginator(mockResponse, page, perPage, total);

        for (int i = startLocation; i <= endLocation; i++)
        {
            mockResponse.data.add(getAuctionStoreItem(i));
        }

        return mockResponse;
    }

    /**
     * Example i = 3 gives price "3.00", id 1003 and isShippable false, since only even indexes are
     * shippable.
     */
    private static StoreItem getListingStoreItem(int i)
    {
        StoreItem item = new StoreItem();

        item.price= ""+i+".00";
        item.type = "listing";
        item.id = 1000+i;
        item.isShippable = i%2 == 0;

        return item;
    }

    /**
     * Ids start at 2000 so they stay apart from listing ids for indexes below 1000; i = 4 gives
     * price "4.00", id 2004, shippable, purchaseType "c", while odd indexes get "p".
     */
    private static StoreItem getAuctionStoreItem(int i)
    {
        // A new tag list is built for each item, so no two items share one list.
        ArrayList<String> tags = new ArrayList<>();
        tags.add("Accessories");
        tags.add("Digital items");

        ArrayList<String> images = new ArrayList<>();
        images.add("https://images.unsplash.com/photo-1505740420928-5e560c06d30e");
        images.add("https://images.unsplash.com/photo-1562070354-930df66ead59");
        images.add("https://images.unsplash.com/photo-1582137808224-de22c65933c0");

        StoreItem item = new StoreItem();

        item.price= ""+i+".00";
        item.type = "auction";
        item.id = 2000+i;
        item.isShippable = i%2 == 0;
        item.purchaseType = i%2 == 0 ? "c" : "p";
        item.tags = tags;

        return item;
    }
}
