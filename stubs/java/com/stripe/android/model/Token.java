package com.stripe.android.model;

/**
 * Stand-in for the Stripe Android SDK's card token (the SDK is not served here). Only the members
 * the app calls.
 */
public class Token {

    private final String mId;
    private final Card mCard;

    public Token(String id, Card card) {
        mId = id;
        mCard = card;
    }

    public String getId() {
        return mId;
    }

    public Card getCard() {
        return mCard;
    }
}
