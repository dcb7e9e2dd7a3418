package com.dalrador.androidnative.checkout.interfaces;

import com.dalrador.androidnative.core.models.BillingCard;

/**
 * The interface declaring the method signatures for a class to implement
 * when using a payment method card bottom sheet
 */
public interface PaymentMethodCardViewBottomSheetListener {
    /**
     * Card actions report the affected card. showLoader and hideLoader let the host show progress
     * around them.
     */
    void onPaymentMethodDeleted(BillingCard billingCard);
    void onPaymentMethodDefaultChanged(BillingCard billingCard);
    void showLoader();
    void hideLoader();
}
