package com.dalrador.androidnative.checkout.models;

/**
 * A model used to hold the information returned in the json string returned from the endpoint
 * Returning a single order or transaction.
 */

public class OrderInformationResponse {

    /**
     * The single order sits under the JSON key "data"; it stays null if that key is absent.
     */
    public OrderInformation data;

}
