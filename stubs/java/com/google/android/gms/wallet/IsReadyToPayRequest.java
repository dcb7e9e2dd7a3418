// Stand-in for Google Pay's IsReadyToPayRequest (play-services-wallet is not served here): keeps the
// request JSON.
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {

    private final String mJson;

    private IsReadyToPayRequest(String json) {
        mJson = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return mJson;
    }
}
