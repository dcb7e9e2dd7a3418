package com.dalrador.androidnative.checkout.interfaces;

import com.dalrador.androidnative.checkout.models.ShippingInformation;

/**
 * The interface declaring the method signatures for a class to implement
 * to be notified about getting and updating shipping information
 */

public interface ShippingInformationActivityCallbacks {
    /**
     * Success passes the parsed shipping information; failure passes only a message string, with
     * no status code.
     */
    void onUpdateShippingInformationSuccess(ShippingInformation shippingInformation);
    void onUpdateShippingInformationFailure(String errorMessage);
    void onGetShippingInformationSuccess(ShippingInformation shippingInformation);
    void onGetShippingInformationFailure(String errorMessage);
}
