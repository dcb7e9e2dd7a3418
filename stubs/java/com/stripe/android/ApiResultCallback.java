package com.stripe.android;

/**
 * Stand-in for the Stripe Android SDK's result callback (the SDK is not served here). Only the
 * members the app calls.
 */
public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
