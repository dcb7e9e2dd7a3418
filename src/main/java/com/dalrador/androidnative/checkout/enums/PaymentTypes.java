package com.dalrador.androidnative.checkout.enums;

/**
 * An enum for storing various payment types
 */

public enum PaymentTypes {
    /**
     * Only these two payment types exist; CREDIT_CARD has ordinal 0 and GOOGLE_PAY ordinal 1.
     */
    CREDIT_CARD, GOOGLE_PAY
}
