package com.stripe.android.model;

/**
 * Stand-in for the Stripe Android SDK's card model (the SDK is not served here). Only the members
 * the app calls.
 */
public class Card {

    private final String mNumber;
    private final Integer mExpMonth;
    private final Integer mExpYear;
    private final String mCvc;
    private final String mName;
    private final String mId;
    private final String mBrand;
    private final String mLast4;

    private Card(Builder builder) {
        mNumber = builder.mNumber;
        mExpMonth = builder.mExpMonth;
        mExpYear = builder.mExpYear;
        mCvc = builder.mCvc;
        mName = builder.mName;
        mId = null;
        mBrand = null;
        mLast4 = mNumber != null && mNumber.length() >= 4 ? mNumber.substring(mNumber.length() - 4) : null;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getLast4() {
        return mLast4;
    }

    public Integer getExpMonth() {
        return mExpMonth;
    }

    public Integer getExpYear() {
        return mExpYear;
    }

    public String getBrand() {
        return mBrand;
    }

    /**
     * The SDK's brand artwork is not part of this stand-in, so no icon resource is given (0).
     */
    public static int getBrandIcon(String brand) {
        return 0;
    }

    public static class Builder {
        private final String mNumber;
        private final Integer mExpMonth;
        private final Integer mExpYear;
        private final String mCvc;
        private String mName;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            mNumber = number;
            mExpMonth = expMonth;
            mExpYear = expYear;
            mCvc = cvc;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
