/*
 * Shows a chosen subscription plan and billing card for review and, when the user confirms, posts
 * the purchase. The newIntent overloads add extras in layers: the plan and card always, then an
 * optional stripe token, then an optional group. onCreate decodes whichever extras are present and
 * fills the views through setData. The confirm button calls purchaseSubscriptionPlan, and
 * mPurchaseRequestInFlight keeps repeated taps to one request at a time. On success the cached
 * membership is marked as paid, RESULT_OK is returned and the activity finishes. On failure a
 * toast is shown, the error is reported and the button accepts taps again.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.SubscriptionPlan;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class SubscriptionConfirmationActivity extends BaseDalradorActivity {
    private AppCompatButton mConfirmationButton;

    private TextView mPlanDetailsNameText;
    private TextView mPlanDetailsPriceText;
    private TextView mPlanDetailsTrialPeriodText;

    private TextView mCardDetailsNameText;
    private TextView mCardDetailsNumberText;
    private TextView mCardDetailsExpiryText;

    private OverlayLoader mOverlayLoader;

    private SubscriptionPlan mSubscriptionPlan;
    private BillingCard mBillingCard;
    private String mStripeToken;

    private Group mGroup;

    /**
     * Set by the confirm button and cleared only in onFailureCompletion. The success path finishes
     * the activity instead of clearing it.
     */
    private Boolean mPurchaseRequestInFlight = false;

    private static final String KEY_SUB_PLAN = "plan";
    private static final String KEY_BILLING_CARD = "card";
    private static final String KEY_STRIPE_TOKEN = "stripe_token";
    private static final String KEY_GROUP = "group";

    /**
     * Without a token, purchaseSubscriptionPlan identifies the payment by the card's id.
     */
    public static Intent newIntent(Context context, SubscriptionPlan plan, BillingCard billingCard) {
        Intent intent = new Intent(context, SubscriptionConfirmationActivity.class);
        intent.putExtra(KEY_SUB_PLAN, Dalrador.mGson.toJson(plan));
        intent.putExtra(KEY_BILLING_CARD, Dalrador.mGson.toJson(billingCard));
        return intent;
    }


    /**
     * With a token, the request sends stripe_token instead of the card id, even though the card is
     * still passed along for display.
     */
    public static Intent newIntent(Context context, SubscriptionPlan plan, BillingCard billingCard, String stripeToken) {
        Intent intent = new Intent(context, SubscriptionConfirmationActivity.class);
        intent.putExtra(KEY_SUB_PLAN, Dalrador.mGson.toJson(plan));
        intent.putExtra(KEY_BILLING_CARD, Dalrador.mGson.toJson(billingCard));
        intent.putExtra(KEY_STRIPE_TOKEN, stripeToken);
        return intent;
    }

    /**
     * Builds on the token overload and adds the group only when it is non-null. Without a group
     * the purchase goes to the fixed community endpoint.
     */
    public static Intent newIntent(Context context, SubscriptionPlan plan, BillingCard billingCard, String stripeToken, Group group) {
        Intent intent = newIntent(context, plan, billingCard, stripeToken);

        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_confirmation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_subscription_confirmation_activity);
        setSupportActionBar(toolbar);

        // Every extra is optional, and a missing one leaves its field null. setData and
        // purchaseSubscriptionPlan then skip that part.
        if (getIntent().hasExtra(KEY_SUB_PLAN)) {
            mSubscriptionPlan = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_SUB_PLAN), SubscriptionPlan.class);
        }

        if (getIntent().hasExtra(KEY_BILLING_CARD)) {
            mBillingCard = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_BILLING_CARD), BillingCard.class);
        }

        if (getIntent().hasExtra(KEY_STRIPE_TOKEN)) {
            mStripeToken = getIntent().getStringExtra(KEY_STRIPE_TOKEN);
        }

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        initViews();
        setData();
    }

    private void initViews() {
        mPlanDetailsNameText = (TextView) findViewById(R.id.subcription_confirmation_plan_details_name_text);
        mPlanDetailsPriceText = (TextView) findViewById(R.id.subcription_confirmation_plan_details_price_text);
        mPlanDetailsTrialPeriodText = (TextView) findViewById(R.id.subcription_confirmation_plan_details_trial_period_text);

        mCardDetailsNameText = (TextView) findViewById(R.id.subcription_confirmation_card_details_name_text);
        mCardDetailsNumberText = (TextView) findViewById(R.id.subcription_confirmation_card_details_number_text);
        mCardDetailsExpiryText = (TextView) findViewById(R.id.subcription_confirmation_card_details_expiry_text);

        mOverlayLoader = (OverlayLoader) findViewById(R.id.subscription_confirmation_overlay_loader);

        mConfirmationButton = (AppCompatButton) findViewById(R.id.subscription_confirmation_confirm_button);

        mConfirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a request is pending is ignored, so the plan is not purchased
                // twice from one screen.
                if (!mPurchaseRequestInFlight) {
                    mPurchaseRequestInFlight = true;
                    purchaseSubscriptionPlan();
                }
            }
        });
    }

    private void setData() {
        if (mSubscriptionPlan != null) {
            mPlanDetailsNameText.setText(mSubscriptionPlan.name);
            // The amount and the interval fill the placeholders of the price string in that order,
            // so the resource's placeholders must match that order and their types.
            mPlanDetailsPriceText.setText(String.format(getResources().getString(R.string.subscription_plan_price),
                    mSubscriptionPlan.amount, mSubscriptionPlan.interval));

            // The trial line appears only for a positive number of days. For 0 days it is set to
            // GONE, so it takes no space in the layout. For 14 days it shows the trial string
            // formatted with 14.
            if (mSubscriptionPlan.trialPeriodDays > 0) {
                mPlanDetailsTrialPeriodText.setText(String.format(getResources().getString(R.string.subscription_plan_trial_period), mSubscriptionPlan.trialPeriodDays));
                mPlanDetailsTrialPeriodText.setVisibility(View.VISIBLE);
            } else {
                mPlanDetailsTrialPeriodText.setVisibility(View.GONE);
            }
        }

        if (mBillingCard != null) {
            // A null or empty cardholder name hides its line instead of showing a blank row.
            if (mBillingCard.cardholderName != null && !mBillingCard.cardholderName.isEmpty()) {
                mCardDetailsNameText.setText(mBillingCard.cardholderName);
                mCardDetailsNameText.setVisibility(View.VISIBLE);
            } else {
                mCardDetailsNameText.setVisibility(View.GONE);
            }

            // Only the card's last four digits and its expiry month and year are shown, each
            // through a string resource format.
            mCardDetailsNumberText.setText(String.format(getResources().getString(R.string.billing_card_ending_in_text_short), mBillingCard.last4));
            mCardDetailsExpiryText.setText(String.format(getResources().getString(R.string.billing_card_expires_text), mBillingCard.expMonth, mBillingCard.expYear));
        }
    }

    private void purchaseSubscriptionPlan() {
        // The loader stays up until onFailureCompletion hides it. On success the activity finishes
        // with the loader still showing.
        mOverlayLoader.show();

        Map<String, Object> params = new HashMap<>();
        // The plan id is sent only when a plan was decoded from the extras.
        if (mSubscriptionPlan != null) {
            params.put("plan", mSubscriptionPlan.id);
        }

        // The token takes precedence over the card. With both present only stripe_token is sent,
        // and the card id is sent only when there is no token.
        if (mStripeToken != null) {
            params.put("stripe_token", mStripeToken);
        } else if (mBillingCard != null) {
            params.put("card", mBillingCard.id);
        }

        final String url;
        // With no group the purchase posts to a fixed community endpoint. Otherwise it posts to an
        // endpoint built from the group's id.
        if (mGroup == null) {
            url = "https://mobileapi.company.example/v3.1.0/community/plans/subscriptions/create/";
        } else {
            url = Endpoints.createGroupPlanSubscription(mGroup.id);
        }

        Request.post(this, url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Marks the cached membership as paid and stores it back, so later reads of
                // Dalrador.getMembership see the change without a new fetch.
                DalradorMembership membership = Dalrador.getMembership();
                // If there is no cached membership, or it has no inner membership, the update is
                // skipped and success still proceeds.
                if (membership != null && membership.membership != null) {
                    membership.membership.isPaymentRequired = false;
                    Dalrador.setMembership(membership);
                }

                // RESULT_OK lets SubscriptionSelectActivity go on to its confirmation step.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The raw server body is logged, shown to no one, and attached to the report below
                // under the key server_error.
                DLog.e("Error creating subscription: " + response);
                Toast.makeText(SubscriptionConfirmationActivity.this, R.string.error_create_community_subscription, Toast.LENGTH_SHORT).show();

                HashMap<String, String> ravenParams = new HashMap<>();
                ravenParams.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error creating the community subscription."), ravenParams);
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the loader and clears the in-flight flag so the user can tap confirm again
                // after a failure.
                mOverlayLoader.hide();
                mPurchaseRequestInFlight = false;
            }
        });
    }
}
