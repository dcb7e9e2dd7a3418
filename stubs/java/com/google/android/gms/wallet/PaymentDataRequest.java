// Stand-in for Google Pay's PaymentDataRequest (play-services-wallet is not served here): keeps the
// request JSON.
package com.google.android.gms.wallet;

public class PaymentDataRequest {

    private final String mJson;

    private PaymentDataRequest(String json) {
        mJson = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return mJson;
    }
}
