/*
 * Fetches a walkthrough by the id in the intent and steps through its modules, holding the
 * position in mCurrentStep. getData loads the modules and renders step 0. Next posts the current
 * module's id and, on success, either advances or finishes after the last module. Skip posts a
 * skip request and finishes on success. Both actions share mRequestInFlight so their requests
 * cannot overlap. finishCompleted marks the membership's initial walkthrough completed when its id
 * matches, then returns RESULT_OK.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.responses.WalkthroughResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Shows a walkthrough one step at a time. Each Next tells the server the step is done; after the
 * last step, or after Skip, the walkthrough is complete and RESULT_OK is returned.
 */
public class WalkthroughActivity extends BaseDalradorActivity {

    /**
     * -1 when the intent has no id. It is used unchanged in each endpoint and in the check in
     * finishCompleted.
     */
    private int mWalkthroughId;
    /**
     * Null until a fetch succeeds; completeCurrentStep returns early while it is null.
     */
    private WalkthroughResponse mWalkthrough;
    /**
     * Zero-based index into mWalkthrough.modules; the counter shows it one-based.
     */
    private int mCurrentStep = 0;
    private boolean mRequestInFlight = false;

    private TextView mStepCountText;
    private TextView mTitleText;
    private TextView mBodyText;
    private Button mNextButton;
    private Button mSkipButton;
    private OverlayLoader mOverlayLoader;

    public static Intent newIntent(Context context, int walkthroughId) {
        Intent intent = new Intent(context, WalkthroughActivity.class);
        intent.putExtra("id", walkthroughId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_walkthrough_activity));

        mWalkthroughId = getIntent().getIntExtra("id", -1);

        mStepCountText = findViewById(R.id.walkthrough_step_count_text);
        mTitleText = findViewById(R.id.walkthrough_title_text);
        mBodyText = findViewById(R.id.walkthrough_body_text);
        mNextButton = findViewById(R.id.walkthrough_next_button);
        mSkipButton = findViewById(R.id.walkthrough_skip_button);
        mOverlayLoader = findViewById(R.id.walkthrough_overlay_loader);

        // Listeners are attached before the data arrives. A Next tap before then is ignored
        // because mWalkthrough is still null, but Skip already works.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeCurrentStep();
            }
        });
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipWalkthrough();
            }
        });

        getData();
    }

    private void getData() {
        mOverlayLoader.show();
        Request.get(this, Endpoints.getWalkthrough(mWalkthroughId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                mWalkthrough = Dalrador.mGson.fromJson(response, WalkthroughResponse.class);
                // Null checks run before isEmpty so a missing modules list cannot throw.
                if (mWalkthrough == null || mWalkthrough.modules == null || mWalkthrough.modules.isEmpty()) {
                    // Nothing to show counts as done.
                    finishCompleted();
                } else {
                    // Each successful fetch starts again from the first module.
                    mCurrentStep = 0;
                    renderStep();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                showError(response, "There was an error retrieving the walkthrough");
                // No step can be rendered, so the title view carries the load error text.
                mTitleText.setText(R.string.walkthrough_get_error);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Needs a module at mCurrentStep; both callers reach it only after a non-empty check or an
     * in-range check. Example with 3 modules: index 1 shows "2 of 3" with the next label, and
     * index 2 shows "3 of 3" with the finish label, since 3 < 3 is false.
     */
    private void renderStep() {
        WalkthroughResponse.Module module = mWalkthrough.modules.get(mCurrentStep);
        int total = mWalkthrough.modules.size();

        // The action bar title is set only when both the bar and a walkthrough title exist.
        if (getSupportActionBar() != null && mWalkthrough.title != null) {
            getSupportActionBar().setTitle(mWalkthrough.title);
        }
        mStepCountText.setText(getString(R.string.walkthrough_step_count, mCurrentStep + 1, total));
        mTitleText.setText(module.title);
        mBodyText.setText(module.text);
        mNextButton.setText(mCurrentStep + 1 < total ? R.string.walkthrough_next : R.string.walkthrough_finish);
    }

    private void completeCurrentStep() {
        if (mWalkthrough == null || mRequestInFlight) {
            return;
        }
        mRequestInFlight = true;
        mOverlayLoader.show();

        // The server receives the module's own id, not its index in the list.
        int stepId = mWalkthrough.modules.get(mCurrentStep).id;
        Request.post(this, Endpoints.getNextWalkthroughStep(mWalkthroughId, stepId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                // Cleared before advancing so a Next tap on the following step is accepted.
                mRequestInFlight = false;

                // Advances only after the server accepts the step. With 3 modules, success at
                // index 2 finishes instead of rendering a missing index 3.
                if (mCurrentStep + 1 < mWalkthrough.modules.size()) {
                    mCurrentStep++;
                    renderStep();
                } else {
                    finishCompleted();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // mCurrentStep is left unchanged, so Next retries the same step.
                showError(response, "There was an error completing a walkthrough step");
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
                mRequestInFlight = false;
            }
        });
    }

    /**
     * Unlike Next, this does not need mWalkthrough, so the user can skip even when the fetch
     * failed or is still pending.
     */
    private void skipWalkthrough() {
        if (mRequestInFlight) {
            return;
        }
        mRequestInFlight = true;
        mOverlayLoader.show();

        Request.post(this, Endpoints.skipWalkthrough(mWalkthroughId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mRequestInFlight = false;
                finishCompleted();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                showError(response, "There was an error skipping the walkthrough");
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
                mRequestInFlight = false;
            }
        });
    }

    /**
     * Shared by all three requests. It shows one generic toast and reports the given message with
     * the server body under server_error.
     */
    private void showError(String response, String report) {
        Toast.makeText(this, R.string.walkthrough_error, Toast.LENGTH_SHORT).show();

        HashMap<String, String> extra = new HashMap<>();
        extra.put("server_error", response);
        RavenUtils.reportError(new Exception(report), extra);
    }

    /**
     * Reached by finishing the last step, by a successful skip, or by an empty fetch. Each link of
     * the membership chain is null-checked, and isCompleted is set only when the initial
     * walkthrough's id equals mWalkthroughId.
     */
    private void finishCompleted() {
        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null && membership.walkthroughs != null && membership.walkthroughs.initialWalkthrough != null
                && membership.walkthroughs.initialWalkthrough.id == mWalkthroughId) {
            membership.walkthroughs.initialWalkthrough.isCompleted = true;
        }

        setResult(RESULT_OK);
        finish();
    }
}
