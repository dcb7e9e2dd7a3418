package com.dalrador.androidnative.core.repositories;

import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

/**
 * Helpers for building paged responses in memory. Item positions are 0-based and the end position
 * is inclusive.
 */
public class BaseResponseFactory {

    protected static int getStartLocation(int page, int perPage, int total) {
        return Math.min((page - 1) * perPage, total);
    }

    protected static int getEndLocation(int page, int perPage, int total) {
        return Math.min(page * perPage, total) - 1;
    }

    protected static void setupPaginator(BasePaginatedResponse response, int page, int perPage, int total) {
        response.paginator = new BasePaginatedResponse.Paginator();
        response.paginator.count = total;
        response.paginator.numPages = perPage > 0 ? Math.max(1, (total + perPage - 1) / perPage) : 1;
    }
}
