package com.dalrador.androidnative.checkout.models;

import com.google.gson.annotations.SerializedName;

/**
 * A model used to hold the information returned in the json string returned from the endpoint
 * fetching the default shipping and billing information of the user.
 */

public class BillingDefaultResponse {

    /**
     * Either field stays null when its key is missing from the JSON response.
     */
    @SerializedName("shipping_address")
    public ShippingInformation shippingInformation;

    @SerializedName("billing_method")
    public PaymentInformation paymentInformation;

}
