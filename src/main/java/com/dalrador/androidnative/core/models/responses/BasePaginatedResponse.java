package com.dalrador.androidnative.core.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the list responses that the server pages. Subclasses add the data array.
 */
public class BasePaginatedResponse {

    public Paginator paginator;

    public static class Paginator {
        /**
         * Boxed; starts at 1, so a paginator without a page count reads as a single page.
         */
        @SerializedName("num_pages")
        public Integer numPages = 1;

        /**
         * Total number of items across all pages.
         */
        public Integer count;
    }
}
