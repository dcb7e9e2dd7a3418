/*
 * Shown after sign-in when the user must accept the community's terms of service. onCreate reads
 * the terms from the signed-in membership. If those terms have a non-empty URL, it wires the "view
 * terms" link to open that URL in an external viewer; otherwise it hides the link. The accept
 * button posts the terms version to the accept endpoint. On success the activity returns RESULT_OK
 * and closes. On failure it shows an error snackbar, reports the server response, and stays open
 * so the user can try again.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Asks the user, right after signing in, to accept the community's current terms of service.
 * Accepting is recorded on the server and returns RESULT_OK so sign-in continues; backing out
 * leaves the user on the sign-in screen.
 */
public class LoginAcceptTosActivity extends BaseDalradorActivity {

    private FrameLayout mParentView;
    private OverlayLoader mOverlayLoader;
    /**
     * Terms of the signed-in membership's community; stays null when there is no membership or
     * community, and every use checks for that.
     */
    private Community.Terms mTerms;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginAcceptTosActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_accept_tos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_login_accept_tos_activity));

        mParentView = findViewById(R.id.login_accept_tos_parent_view);
        mOverlayLoader = findViewById(R.id.login_accept_tos_overlay_loader);
        TextView messageText = findViewById(R.id.login_accept_tos_message_text);
        TextView viewTermsText = findViewById(R.id.login_accept_tos_view_terms_text);
        Button acceptButton = findViewById(R.id.login_accept_tos_accept_button);

        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null && membership.community != null) {
            mTerms = membership.community.terms;
        }

        // The message names the community, so it is filled in at runtime rather than in the
        // layout.
        messageText.setText(getString(R.string.login_accept_tos_message, Dalrador.getCommunityDisplayName()));

        // The link is only shown when there is a URL to open; a null or empty URL hides it,
        // because Uri.parse of an empty string would give nothing usable.
        if (mTerms != null && mTerms.url != null && !mTerms.url.isEmpty()) {
            viewTermsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mTerms.url)));
                }
            });
        } else {
            viewTermsText.setVisibility(View.GONE);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptTerms();
            }
        });
    }

    /**
     * Sends the acceptance; it can be called again after a failure, since the button stays active.
     */
    private void acceptTerms() {
        HashMap<String, Object> params = new HashMap<>();
        // The version is only sent when known, so a membership without terms still posts an empty
        // parameter map.
        if (mTerms != null && mTerms.version != null) {
            params.put("version", mTerms.version);
        }

        mOverlayLoader.show();
        Request.post(this, Endpoints.acceptTos, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The caller's sign-in flow reads RESULT_OK to know the terms were accepted;
                // backing out returns the default canceled result instead.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The snackbar is anchored to the parent FrameLayout so it appears at the bottom
                // of this screen.
                new CustomSnackbarBuilder(LoginAcceptTosActivity.this, mParentView)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                        .setMessage(R.string.login_accept_tos_error)
                        .create()
                        .show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error accepting the terms of service"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }
}
