package com.dalrador.androidnative.core.util;

import android.app.Activity;

import com.dalrador.androidnative.core.constants.GooglePayConstants;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for building Google Pay requests that use Stripe as the payment gateway.
 */
public class GooglePayUtils {

    /**
     * One unit of currency equals 1,000,000 micros.
     */
    private static final BigDecimal MICROS = new BigDecimal(1000000d);

    private GooglePayUtils() {
    }

    // Configuration to assign to each card
    private static JSONObject getBaseRequest() throws JSONException {
        // Every request object starts from Google Pay API version 2.0.
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    /**
     * The client that handles all interactions between the app and Google Pay APIs
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        // ENVIRONMENT_TEST talks to the Google Pay test environment, where no real charges are
        // made.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Parameters needed to use Stripe with the Gpay SDK
     */
    private static JSONObject getGatewayTokenizationSpecification() throws JSONException {
        // This uses double-brace initialization: each block is an anonymous JSONObject subclass
        // whose put calls run during construction.
        return new JSONObject() {{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject() {{
                put("gateway", "stripe");
                put("stripe:version", "2018-10-31");
                // Test stripe publishable key
                put("stripe:publishableKey", "STRIPE_PUBLISHABLE_KEY");
                put("gatewayMerchantId", "exampleGatewayMerchantId");
            }});
        }};
    }

    /**
     * Only to be used if you do not use a payment processor. Requires the direct tokenization
     * parameters in GooglePayConstants to be filled in.
     */
    private static JSONObject getDirectTokenizationSpecification() throws JSONException,
            RuntimeException {
        /*
         * Refer to your processor's documentation to configure a direct integration and
         * locate the parameters to use in this section.
         */
        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "DIRECT");

        // An empty parameter set fails fast with a RuntimeException instead of sending an
        // incomplete DIRECT specification.
        if (GooglePayConstants.DIRECT_TOKENIZATION_PARAMETERS.isEmpty()) {
            throw new RuntimeException("Please edit the GooglePayConstants.java file to add protocol version & public key.");
        }

        tokenizationSpecification.put("parameters", GooglePayConstants.DIRECT_TOKENIZATION_PARAMETERS);
        return tokenizationSpecification;
    }

    /**
     * Card networks supported by your app and your gateway, edit the GooglePayConstants to edit
     * this
     */
    private static JSONArray getAllowedCardNetworks() {

        // A fresh array is built from the constant on each call.
        return new JSONArray(GooglePayConstants.SUPPORTED_NETWORKS);
    }

    /**
     * The authentication methods supported on all payment cards
     */
    private static JSONArray getAllowedCardAuthMethods() {
        return new JSONArray(GooglePayConstants.SUPPORTED_METHODS);
    }

    /**
     * Describe your app's support for the CARD payment method.
     * <p>
     * The provided properties are applicable to both an IsReadyToPayRequest and a PaymentDataRequest.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", getAllowedCardAuthMethods());
        parameters.put("allowedCardNetworks", getAllowedCardNetworks());

        // Request the full billing address associated with a CARD payment method.
        parameters.put("billingAddressRequired", true);

        JSONObject billingAddressParameters = new JSONObject();
        billingAddressParameters.put("format", "FULL");

        parameters.put("billingAddressParameters", billingAddressParameters);

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * Describe the expected returned payment data for the CARD payment method
     */
    private static JSONObject getCardPaymentMethod() throws JSONException {
        // The readiness check uses the base method alone. Tokenization is added only for the
        // payment data request.
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());

        return cardPaymentMethod;
    }

    /**
     * An object describing accepted forms of payment by your app, used to determine a viewer's
     * readiness to pay
     */
    public static JSONObject getIsReadyToPayRequest() {
        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            isReadyToPayRequest.put(
                    "allowedPaymentMethods", new JSONArray()

                            // The only payment method type your app supports
                            .put(getBaseCardPaymentMethod())
            );

            return isReadyToPayRequest;

        } catch (JSONException e) {
            // Null is returned instead of throwing, so callers must check the result before use.
            return null;
        }
    }

    /**
     * Information about the transation to be processed.
     *
     * @param price The price to be shown to the user for this item.
     */
    private static JSONObject getTransactionInfo(String price) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        // The price string is sent as given; microsToString produces this two-decimal form, for
        // example "12.50".
        transactionInfo.put("totalPrice", price);
        // FINAL means the amount shown to the user will not change.
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("countryCode", "US");
        transactionInfo.put("currencyCode", "USD");

        return transactionInfo;
    }

    /**
     * Information about the merchant.
     */
    private static JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", "Example Merchant");
    }

    /**
     * An object describing information requested in a Google Pay payment sheet
     *
     * @param price Price to charge the user
     */
    public static JSONObject getPaymentDataRequest(String price) {

        try {
            JSONObject paymentDataRequest = getBaseRequest();
            paymentDataRequest.put(
                    "allowedPaymentMethods",
                    new JSONArray().put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(price));
            paymentDataRequest.put("merchantInfo", getMerchantInfo());

            /**
             * A shipping address is requested from the payment sheet. Must be a CountryCode in
             * "shippingSupportedCountries."
             */
            paymentDataRequest.put("shippingAddressRequired", true);
            // Shipping is limited to the configured countries, and no phone number is requested.
            JSONObject parameters = new JSONObject();
            parameters.put("phoneNumberRequired", false);
            parameters.put("allowedCountryCodes", new JSONArray(GooglePayConstants.SHIPPING_SUPPORTED_COUNTRIES));
            paymentDataRequest.put("shippingAddressParameters", parameters);

            return paymentDataRequest;
        } catch (JSONException err) {
            // Null is returned instead of throwing, so callers must check the result before use.
            return null;
        }
    }

    /**
     * Converts micro amounts into string based amounts
     *
     * @param amount The amount in micros to convert
     * @return Equivalent amount value with 2 decimals of precision
     */
    public static String microsToString(long amount) {
        // Dividing by one million always terminates, so no MathContext is needed, and the result
        // is rounded half-even to cents. For example, 12345678 micros gives "12.35" and 1005000
        // gives "1.00".
        return new BigDecimal(amount).divide(MICROS).setScale(2, RoundingMode.HALF_EVEN).toString();
    }

}
