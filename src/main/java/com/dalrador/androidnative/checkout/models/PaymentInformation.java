package com.dalrador.androidnative.checkout.models;

import com.dalrador.androidnative.core.models.BillingCard;
import com.google.gson.annotations.SerializedName;
import com.stripe.android.model.Card;

/**
 * A model used to hold the information returned in the json string returned from the endpoint
 * fetching the payment information of the user.
 */

public class PaymentInformation {

    public String id;

    public String type;

    @SerializedName("name_on_card")
    public String nameOnCard;

    @SerializedName("card_number")
    public String cardNumber;

    @SerializedName("expiry_month")
    public String expiryMonth;

    @SerializedName("expiry_year")
    public String expiryYear;

    public String cvc;

    public String nickname;

    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("last4")
    public String last4;

    @SerializedName("address_name")
    public String addressName;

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

    public boolean sameAddressAsShipping;

    /**
     * Creates an instance of {@link #PaymentInformation(Card)}
     *
     * @param card
     *      The {@link Card} item used to create the instance
     */
    public PaymentInformation(Card card) {
        // Only id, name, last4, expiry and brand are set; card number, cvc, nickname and address
        // stay null.
        id = card.getId();
        nameOnCard = card.getName();
        last4 = card.getLast4();
        // Concatenation gives no padding: month 7 becomes "7", not "07".
        expiryMonth = (card.getExpMonth() + "");
        expiryYear = (card.getExpYear() + "");
        type = card.getBrand();
    }

    /**
     * Creates an instance of {@link #PaymentInformation(BillingCard)}
     *
     * @param card
     *      The {@link BillingCard} item used to create the instance
     */
    public PaymentInformation(BillingCard card) {
        // Same subset of fields as the Card constructor, here taken from a BillingCard.
        id = card.id;
        nameOnCard = card.cardholderName;
        last4 = card.last4;
        expiryMonth = card.expMonth + "";
        expiryYear = card.expYear + "";
        type = card.type;
    }

    public PaymentInformation() {}

}
