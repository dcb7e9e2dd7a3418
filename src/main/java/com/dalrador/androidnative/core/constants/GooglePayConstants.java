package com.dalrador.androidnative.core.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Settings of the Google Pay requests built by GooglePayUtils.
 */
public class GooglePayConstants {

    /**
     * Card networks accepted.
     */
    public static final List<String> SUPPORTED_NETWORKS = Arrays.asList(
            "AMEX",
            "DISCOVER",
            "JCB",
            "MASTERCARD",
            "VISA");

    /**
     * Card authentication methods accepted.
     */
    public static final List<String> SUPPORTED_METHODS = Arrays.asList(
            "PAN_ONLY",
            "CRYPTOGRAM_3DS");

    /**
     * Countries a shipping address may be in, as ISO 3166-1 alpha-2 codes.
     */
    public static final List<String> SHIPPING_SUPPORTED_COUNTRIES = Arrays.asList("US", "GB");

    /**
     * Parameters of a direct tokenization (used only without a payment processor). Empty: the app
     * tokenizes through its payment gateway.
     */
    public static final HashMap<String, String> DIRECT_TOKENIZATION_PARAMETERS = new HashMap<>();

    private GooglePayConstants() {
    }
}
