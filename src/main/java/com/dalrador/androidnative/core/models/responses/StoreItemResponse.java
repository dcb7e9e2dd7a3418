/*
 * Paged response whose data list holds one page of store items.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.StoreItem;

import java.util.List;

public class StoreItemResponse extends BasePaginatedResponse {
    public List<StoreItem> data;
}
