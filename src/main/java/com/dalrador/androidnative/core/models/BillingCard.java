/*
 * Holds a saved payment card, either parsed from JSON through the no-argument constructor or
 * copied from a Stripe Card object. It also carries a flag for a pending options action. Only
 * display details are kept, such as the brand, the last four digits, the expiry and the holder
 * name.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.google.gson.annotations.SerializedName;
import com.stripe.android.model.Card;

public class BillingCard implements ContentOptionsContent {
    public String id;
    public String type;
    public String last4;
    @SerializedName("is_default")
    public boolean isDefault;
    @SerializedName("exp_month")
    public Integer expMonth;
    @SerializedName("exp_year")
    public Integer expYear;
    @SerializedName("cardholder_name")
    public String cardholderName;
    private boolean isPerformingContentOptionsAction = false;
    public BillingCard() {

    }

    /**
     * Copies the display details from the Stripe card: its brand becomes type. isDefault stays
     * false, because the card gives no such value here.
     */
    public BillingCard(Card stripeCard) {
        id = stripeCard.getId();
        type = stripeCard.getBrand();
        last4 = stripeCard.getLast4();
        expYear = stripeCard.getExpYear();
        cardholderName = stripeCard.getName();

        // expMonth is assigned only when the card reports a month; otherwise it keeps its initial
        // null.
        if (stripeCard.getExpMonth() != null) {
            expMonth = stripeCard.getExpMonth();
        }
    }

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }
}
