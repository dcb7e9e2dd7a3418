package com.dalrador.androidnative.checkout.models;

import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

import java.util.ArrayList;

/**
 * One page of the user's past orders, as returned by the order history endpoint.
 */
public class OrderHistoryResponse extends BasePaginatedResponse {

    public ArrayList<OrderInformation> data;

}
