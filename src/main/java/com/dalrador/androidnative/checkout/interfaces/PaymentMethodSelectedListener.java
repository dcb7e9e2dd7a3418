package com.dalrador.androidnative.checkout.interfaces;

import com.dalrador.androidnative.core.models.BillingCard;

/**
 * An interface to be implemented by classes wishing to be notified when a
 * payment card has been selected.
 */

public interface PaymentMethodSelectedListener {

    /**
     * Callback method fired when a payment method is selected
     *
     * @param card the selected {@link BillingCard}
     */
    void onCardSelected(BillingCard card);

    /**
     * Fired for a card's options action; this is separate from onCardSelected, which is for
     * selection.
     */
    void onContentOptionsSelected(BillingCard card);

}
