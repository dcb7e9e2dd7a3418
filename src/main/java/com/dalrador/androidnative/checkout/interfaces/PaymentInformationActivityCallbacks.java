package com.dalrador.androidnative.checkout.interfaces;

import com.dalrador.androidnative.checkout.models.PaymentInformation;

/**
 * The interface declaring the method signatures for a class to implement
 * to be notified about getting and updating payment information
 */

public interface PaymentInformationActivityCallbacks {
    /**
     * Success passes the parsed payment information; failure passes only a message string, with no
     * status code.
     */
    void onUpdatePaymentInformationSuccess(PaymentInformation paymentInformation);
    void onUpdatePaymentInformationFailure(String errorMessage);
    void onGetPaymentInformationSuccess(PaymentInformation paymentInformation);
    void onGetPaymentInformationFailure(String errorMessage);
}
