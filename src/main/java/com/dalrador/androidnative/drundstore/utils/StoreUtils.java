/*
 * Supplies the sort and status choices for store lists. Each choice is a Filter that pairs a label
 * from string resources with a value string. The timed and exclusive lists hold the same entries
 * in the same order, starting with relevance, and include the two points sorts only while the
 * POINTS feature toggle is on: nine entries with it, seven without. Auction choices are five fixed
 * statuses. getDefaultAuctionsSort builds a Filter whose label and value match the first of them.
 */
package com.dalrador.androidnative.drundstore.utils;

import android.content.Context;

import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.drundstore.R;

import java.util.ArrayList;

public class StoreUtils {

    /**
     * Throwing here blocks instances even when the constructor is reached through reflection, so
     * the class stays static-only.
     */
    private StoreUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    public static ArrayList<Filter> getTimedItemsSorts(Context context)
    {
        ArrayList<Filter> items = new ArrayList<>();

        // Relevance comes first, so index 0 of these lists is the entry with the empty value.
        items.add(getRelevanceSort(context));
        items.add(new Filter(context.getResources().getString(R.string.sort__name_a_to_z), "a-z"));
        items.add(new Filter(context.getResources().getString(R.string.sort__name_z_to_a), "z-a"));
        items.add(new Filter(context.getResources().getString(R.string.sort__price_high_to_low), "price-desc"));
        items.add(new Filter(context.getResources().getString(R.string.sort__price_low_to_high), "price-asc"));
        // The toggle is read on every call, so a list built after the toggle changes reflects the
        // new state; when on, the points sorts sit between the price and expiry sorts.
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.POINTS)) {
            items.add(new Filter(context.getResources().getString(R.string.sort__points_low_to_high), "points-asc"));
            items.add(new Filter(context.getResources().getString(R.string.sort__points_high_to_low), "points-desc"));
        }
        items.add(new Filter(context.getResources().getString(R.string.sort__date_expiring_latest), "expiring-desc"));
        items.add(new Filter(context.getResources().getString(R.string.sort__date_expiring_soonest), "expiring-asc"));

        return items;
    }

    public static ArrayList<Filter> getExclusiveItemsSorts(Context context)
    {
        ArrayList<Filter> items = new ArrayList<>();

        items.add(getRelevanceSort(context));
        items.add(new Filter(context.getResources().getString(R.string.sort__name_a_to_z), "a-z"));
        items.add(new Filter(context.getResources().getString(R.string.sort__name_z_to_a), "z-a"));
        items.add(new Filter(context.getResources().getString(R.string.sort__price_high_to_low), "price-desc"));
        items.add(new Filter(context.getResources().getString(R.string.sort__price_low_to_high), "price-asc"));
        // Same toggle rule as the timed list, keeping both lists identical in length and order.
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.POINTS)) {
            items.add(new Filter(context.getResources().getString(R.string.sort__points_low_to_high), "points-asc"));
            items.add(new Filter(context.getResources().getString(R.string.sort__points_high_to_low), "points-desc"));
        }
        items.add(new Filter(context.getResources().getString(R.string.sort__date_expiring_latest), "expiring-desc"));
        items.add(new Filter(context.getResources().getString(R.string.sort__date_expiring_soonest), "expiring-asc"));

        return items;
    }

    public static ArrayList<Filter> getAuctionsSorts(Context context)
    {
        ArrayList<Filter> items = new ArrayList<>();

        // Auction values name item states rather than orderings; StoreRepository.getAuctionItems
        // sends a filter's queryValue under "filters".
        items.add(new Filter(context.getResources().getString(R.string.sort__auction_active), "active"));
        items.add(new Filter(context.getResources().getString(R.string.sort__auction_completed), "completed"));
        items.add(new Filter(context.getResources().getString(R.string.sort__auction_inactive), "inactive"));
        items.add(new Filter(context.getResources().getString(R.string.sort__auction_canceled), "canceled"));
        items.add(new Filter(context.getResources().getString(R.string.sort__auction_upcoming), "upcoming"));

        return items;
    }

    public static Filter getRelevanceSort(Context context)
    {
        // The empty value string marks relevance; StoreRepository's listing and search methods add
        // no sort key for a Filter whose queryValue is empty.
        return new Filter(context.getResources().getString(R.string.sort__relevance), "");
    }

    public static Filter getDefaultAuctionsSort(Context context)
    {
        // A new object on each call rather than the instance held in getAuctionsSorts' list,
        // though its label and value match that list's first entry.
        return new Filter(context.getResources().getString(R.string.sort__auction_active), "active");
    }
}
