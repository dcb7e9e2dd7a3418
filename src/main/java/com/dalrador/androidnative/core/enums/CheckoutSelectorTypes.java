/*
 * Names the three checkout selector kinds, COUNTRY, EXP_MONTH and EXP_YEAR, with no attached
 * strings or codes.
 */
package com.dalrador.androidnative.core.enums;

public enum CheckoutSelectorTypes {
    COUNTRY,
    EXP_MONTH,
    EXP_YEAR
}
