/*
 * Paginated explore events payload, mapped by Gson from the JSON keys "data" and "featured_event".
 */
package com.dalrador.androidnative.explore.models;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;
import com.google.gson.annotations.SerializedName;

public class ExploreEventsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public Event[] data;

    /**
     * Single event sent apart from the paged array under "featured_event"; Gson leaves it null
     * when the key is absent.
     */
    @SerializedName("featured_event")
    public Event featuredEvent;
}
