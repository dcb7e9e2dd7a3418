/*
 * Holds one order as parsed by Gson from an order or order-history response. Snake_case JSON keys
 * are mapped onto camelCase fields through SerializedName, and the remaining fields match their
 * JSON keys by name.
 */
package com.dalrador.androidnative.checkout.models;

import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.SubscriptionPlan;
import com.dalrador.androidnative.core.models.Transaction;
import com.google.gson.annotations.SerializedName;

/**
 * A model used to represent an order entity
 */

public class OrderInformation {

    public int id;
    public String created;

    /**
     * Cash amounts such as total, subtotal and shippingPrice are kept as the strings received,
     * while totalPoints and points are ints that stay 0 when their key is absent.
     */
    public String total;
    @SerializedName("total_points")
    public int totalPoints;

    @SerializedName("order_number")
    public String orderNumber;

    public String subtotal;
    /**
     * Unlike totalPoints and points, subtotalPoints is a string, so reading it as a number needs a
     * parse.
     */
    @SerializedName("subtotal_points")
    public String subtotalPoints;
    @SerializedName("purchased_with_points")
    public boolean purchasedWithPoints;

    @SerializedName("points")
    public int points;
    public int quantity;
    public String notes;

    /**
     * A boolean key that is absent leaves the field false.
     */
    @SerializedName("is_shipped")
    public boolean isShipped;
    @SerializedName("shipping_price")
    public String shippingPrice;
    @SerializedName("shipping_full_name")
    public String shippingFullName;
    @SerializedName("shipping_first_name")
    public String shippingFirstName;
    @SerializedName("shipping_last_name")
    public String shippingLastName;
    @SerializedName("shipping_address")
    public String shippingAddress;
    @SerializedName("shipping_address_2")
    public String shippingAddress2;
    @SerializedName("shipping_city")
    public String shippingCity;
    @SerializedName("shipping_state")
    public String shippingState;
    @SerializedName("shipping_zip")
    public String shippingZip;
    @SerializedName("shipping_country")
    public String shippingCountry;

    /**
     * Each nested object is parsed with its own model and stays null when its key is missing from
     * the JSON.
     */
    public SubscriptionPlan.Stripe.Plan plan;
    public StoreItem listing;
    public Transaction transaction;
    public Membership customer;
    public Group group;

}
