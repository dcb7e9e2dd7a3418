/*
 * Lets the user pick one subscription plan, then chains the card-creation and confirmation
 * screens. getData fetches the plans, either for the community or for the group passed in.
 * renderData adds one SubscriptionPlanView per plan, and all of them share one listener that
 * unchecks the other plans and records mSelectedPlan. Continue opens BillingCardCreateActivity
 * with a publishable key taken from the group's stripe data or from the cached membership's
 * community. The card result opens SubscriptionConfirmationActivity, and a confirmed purchase
 * either returns RESULT_OK or opens the group's detail screen.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.RadioGroupListener;
import com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity;
import com.dalrador.androidnative.base.views.SubscriptionPlanView;
import com.dalrador.androidnative.checkout.activities.BillingCardCreateActivity;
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

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class SubscriptionSelectActivity extends BaseDalradorActivity {
    private AppCompatButton mContinueButton;
    private LinearLayout mPlanContainer;

    private OverlayLoader mOverlayLoader;

    /**
     * Keeps every plan view so the shared listener can walk them and uncheck the ones not chosen.
     */
    private ArrayList<SubscriptionPlanView> mRadioGroupViews;
    private RadioGroupListener mRadioGroupViewsListener;

    /**
     * Null until the user first picks a plan, and the continue button does nothing while it is
     * null.
     */
    private SubscriptionPlan mSelectedPlan;

    /**
     * These request codes tell the card result apart from the confirmation result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CREATE_CARD = 0;
    private static final int REQUEST_CODE_CONFIRM_SUBSCRIPTION = 1;

    /**
     * Dims the continue button until a plan is picked. The dimming is only visual, because the
     * click handler itself checks mSelectedPlan.
     */
    private static final float CONTINUE_BUTTON_ALPHA_DISABLED = 0.4f;

    private static final String KEY_GROUP = "group";
    private Group mGroup;

    public static Intent newIntent(Context context) {
        return new Intent(context, SubscriptionSelectActivity.class);
    }

    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, SubscriptionSelectActivity.class);

        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_susbscription_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_subscription_select_activity);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        mRadioGroupViews = new ArrayList<>();
        mRadioGroupViewsListener = new RadioGroupListener() {
            @Override
            public void onChoiceSelected(int id) {
                // For example, with plans 3, 5 and 7 and plan 5 picked, plans 3 and 7 are
                // unchecked and mSelectedPlan becomes plan 5. Views that have no data are skipped.
                for (SubscriptionPlanView subscriptionPlanView : mRadioGroupViews) {
                    if (subscriptionPlanView.getData() != null) {
                        if (subscriptionPlanView.getData().id != id) {
                            subscriptionPlanView.getRadioButton().setChecked(false);
                        } else {
                            mSelectedPlan = subscriptionPlanView.getData();
                        }
                    }
                }

                mContinueButton.setAlpha(1f);
            }
        };

        // initViews has to run first because getData shows mOverlayLoader, which initViews
        // assigns.
        initViews();
        getData();
    }

    private void initViews() {
        mPlanContainer = (LinearLayout) findViewById(R.id.subscription_select_plan_container);
        mContinueButton = (AppCompatButton) findViewById(R.id.subscription_select_continue_button);

        mContinueButton.setAlpha(CONTINUE_BUTTON_ALPHA_DISABLED);

        mOverlayLoader = (OverlayLoader) findViewById(R.id.subscription_select_overlay_loader);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPlan != null) {
                    DalradorMembership membership = Dalrador.getMembership();

                    // The group's own stripe data is used when it exists. Otherwise the key comes
                    // from the cached membership's community. If neither has a key, the click does
                    // nothing.
                    if (mGroup == null || mGroup.stripe == null) {
                        if (membership != null && membership.community != null && membership.community.stripe != null) {
                            startActivityForResult(BillingCardCreateActivity.newIntent(SubscriptionSelectActivity.this,
                                    membership.community.stripe.publishableKey), REQUEST_CODE_CREATE_CARD);
                        }
                    } else {
                        startActivityForResult(BillingCardCreateActivity.newIntent(SubscriptionSelectActivity.this,
                                mGroup.stripe.publishableKey), REQUEST_CODE_CREATE_CARD);
                    }

                }
            }
        });
    }

    private void getData() {
        mOverlayLoader.show();

        final String url;
        if (mGroup == null) {
            // With no group the plans come from a fixed community endpoint. Otherwise they come
            // from an endpoint built from the group's id.
            url = "https://mobileapi.company.example/v3.1.0/community/plans/";
        } else {
            url = Endpoints.getGroupSubscriptionPlans(mGroup.id);
        }

        Request.get(this, url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The body is parsed as a bare JSON array of plans, not as a wrapped response
                // object.
                SubscriptionPlan[] subscriptionPlans = Dalrador.mGson.fromJson(response, SubscriptionPlan[].class);

                renderData(subscriptionPlans);
                // On success the loader is hidden here. On failure it is hidden in
                // onFailureCompletion.
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error getting the subscription plans.");
                DLog.e(response);

                Toast.makeText(SubscriptionSelectActivity.this, R.string.error_get_subscription_plans, Toast.LENGTH_SHORT).show();

                HashMap<String, String> ravenParams = new HashMap<>();
                ravenParams.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error getting the subscription plans"), ravenParams);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(SubscriptionPlan[] subscriptionPlans) {
        // A null or empty result adds no views, so no plan can be picked and continue stays
        // dimmed.
        if (subscriptionPlans != null && subscriptionPlans.length > 0) {
            for (SubscriptionPlan plan : subscriptionPlans) {
                SubscriptionPlanView planView = new SubscriptionPlanView(this);
                planView.setData(plan);
                planView.setSelectedListener(mRadioGroupViewsListener);

                // Each view goes both into the visible container and into mRadioGroupViews, so the
                // listener can reach it.
                mPlanContainer.addView(planView);
                mRadioGroupViews.add(planView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. If the user backs out of card creation, for
        // example, the current selection stays and continue can be tapped again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CREATE_CARD:
                    // The card comes from the data extra as JSON and the token from the
                    // stripe_token extra. Both are forwarded with the selected plan and the group,
                    // so the confirmation screen sends the token in place of the card id.
                    BillingCard card = Dalrador.mGson.fromJson(data.getStringExtra("data"), BillingCard.class);
                    String stripeToken = data.getStringExtra("stripe_token");

                    startActivityForResult(SubscriptionConfirmationActivity.newIntent(this, mSelectedPlan, card, stripeToken, mGroup),
                            REQUEST_CODE_CONFIRM_SUBSCRIPTION);
                    break;

                case REQUEST_CODE_CONFIRM_SUBSCRIPTION:
                    // With no group the caller gets RESULT_OK. With a group, this activity's own
                    // decoded copy is marked as not needing payment, passed to the group detail
                    // screen, and this screen finishes.
                    if (mGroup == null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (mGroup.membership != null) {
                            mGroup.membership.isPaymentRequired = false;
                        }
                        startActivity(GroupDetailActivity.newIntent(this, mGroup));
                        finish();
                    }
                    break;
            }
        }
    }
}
