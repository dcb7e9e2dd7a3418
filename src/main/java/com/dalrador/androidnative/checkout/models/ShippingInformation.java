package com.dalrador.androidnative.checkout.models;

import com.google.gson.annotations.SerializedName;

/**
 * A model used to hold the information returned in the json string returned from the endpoint
 * fetching the shipping information of the user.
 */

public class ShippingInformation {

    /**
     * The address JSON keys match PaymentInformation's, so the same address payload can fill
     * either model.
     */
    @SerializedName("full_name")
    public String fullName;

    @SerializedName("street_address")
    public String addressLine1;

    @SerializedName("street_address_2")
    public String addressLine2;

    public String city;

    public String state;

    public String zip;

    public String country;

    @SerializedName("is_default")
    public boolean isDefault;

}
