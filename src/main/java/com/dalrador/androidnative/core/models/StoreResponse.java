package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

/**
 * One page of store items.
 */
public class StoreResponse extends BasePaginatedResponse {
    public StoreItem[] data;
}
