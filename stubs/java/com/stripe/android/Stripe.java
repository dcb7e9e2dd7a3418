package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Stand-in for the Stripe Android SDK's client (the SDK is not served here). This build has no
 * card billing service, so token creation always fails and the caller's error path runs.
 */
public class Stripe {

    private final Context mContext;
    private final String mPublishableKey;

    public Stripe(Context context, String publishableKey) {
        mContext = context;
        mPublishableKey = publishableKey;
    }

    /**
     * Answers on the main thread, as the SDK does, with an error: no card is ever tokenized.
     */
    public void createCardToken(Card card, final ApiResultCallback<Token> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception("Card payments are not available in this build."));
            }
        });
    }
}
