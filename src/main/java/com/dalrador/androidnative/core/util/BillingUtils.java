package com.dalrador.androidnative.core.util;

import com.dalrador.androidnative.core.models.BillingCard;

import java.util.Calendar;

/**
 * Utils for when dealing with billing.
 */
public class BillingUtils {

    /**
     * Only static checks are offered; the throw also blocks construction through reflection.
     */
    private BillingUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Check if a card is expired or not based on its expiration month and year.
     *
     * @param card The card to check
     * @return Whether the card is expired
     */
    public static boolean isCardExpired(BillingCard card) {
        final int currYear = Calendar.getInstance().get(Calendar.YEAR);
        final int currMonth = Calendar.getInstance().get(Calendar.MONTH);

        // Years are compared first; the month only decides the result when the expiry year equals
        // the current year.
        return card.expYear < currYear ||
                (card.expYear == currYear && card.expMonth < currMonth);
    }

}
