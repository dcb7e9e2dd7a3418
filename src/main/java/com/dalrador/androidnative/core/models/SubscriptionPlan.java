package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan a member can choose to join a paid community or group.
 */
public class SubscriptionPlan {
    public int id;

    public String name;

    /**
     * Price as a string, for example "4.99".
     */
    public String amount;

    /**
     * Billing interval, for example "month".
     */
    public String interval;

    @SerializedName("trial_period_days")
    public int trialPeriodDays;

    /**
     * The plan as the payment provider describes it.
     */
    public class Stripe {
        public class Plan {
        }
    }
}
