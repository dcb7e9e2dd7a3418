/*
 * Holds one page of events from the paginated response base type; Gson fills the array from the
 * JSON key data.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.Event;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EventsResponse extends BasePaginatedResponse {

    @SerializedName("data")
    public Event[] data;

    @Override
    public String toString() {
        // Arrays.toString prints the contents of each event and prints null when data is absent.
        return "EventsResponse{" +
                "data=" + Arrays.toString(data) +
                '}';
    }
}
