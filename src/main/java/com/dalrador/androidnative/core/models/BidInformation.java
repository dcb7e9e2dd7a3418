/*
 * Holds one bid on an auction item as parsed from JSON: the bidder, the amount, any points used,
 * and shipping and transaction details. The amounts bid and shipping_price stay strings, while the
 * point values are ints.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class BidInformation {
    public int id;

    public Membership author;

    public StoreItem auction;

    @SerializedName("bid")
    public String bid;

    public String created;

    /**
     * Primitive ints, so a missing key reads as 0 rather than null.
     */
    @SerializedName("bid_points")
    public int bidPoints;

    /**
     * Boxed, so null means the response gave no value, unlike false.
     */
    @SerializedName("bid_with_points")
    public Boolean bidWithPoints;

    @SerializedName("customer_remaining_points")
    public int customerRemainingPoints;

    @SerializedName("is_shipped")
    public boolean isShipped;

    @SerializedName("shipping")
    public Shipping shipping;

    @SerializedName("shipping_price")
    public String shippingPrice;

    @SerializedName("transaction")
    public Transaction transaction;

    public Datetime datetime;

    /**
     * Static, so an instance needs no enclosing BidInformation and can be built alone.
     */
    public static class Shipping {
        @SerializedName("full_name")
        public String fullName;

        public String address;

        @SerializedName("address_2")
        public String address2;

        public String country;

        public String state;

        public String city;

        public String zip;
    }
}
