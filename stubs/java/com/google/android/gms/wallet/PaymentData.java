// Stand-in for Google Pay's PaymentData (play-services-wallet is not served here). The stand-in
// client never completes a payment, so no result intent carries one.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {

    public static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String mJson;

    private PaymentData(String json) {
        mJson = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PAYMENT_DATA)) {
            return null;
        }
        return new PaymentData(data.getStringExtra(EXTRA_PAYMENT_DATA));
    }

    public String toJson() {
        return mJson;
    }
}
