/*
 * Shows the support contact, in either a help version or a request-access version chosen by an
 * intent extra. The extra picks the title, the message and the email subject. Contact details are
 * requested once in onCreate with the package name as app_id. showSupportInfo reveals the email
 * and phone views only for values that are present. A failed request, no usable contact, or no app
 * that can send mail each put a message in the no-contact text view.
 */
package com.dalrador.androidnative.home.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.home.R;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Shows the community's support contact, loaded from the support endpoint for this app, for help
 * with signing in or, from the request access button, to ask for an account.
 */
public class SupportActivity extends BaseDalradorActivity {

    /**
     * Intent extra key. true selects the request-access title, message and email subject.
     */
    private static final String KEY_IS_REQUEST_ACCESS = "is_request_access";

    private TextView mEmailText;
    private TextView mPhoneText;
    private TextView mNoContactText;
    private Button mEmailButton;
    private ProgressBar mProgressBar;
    private boolean mIsRequestAccess;

    /**
     * Gson target for the support response. The JSON "phone_number" key is mapped onto
     * phoneNumber.
     */
    static class SupportInfo {
        String email;

        @SerializedName("phone_number")
        String phoneNumber;
    }

    public static Intent newIntent(Context context, boolean isRequestAccess) {
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(KEY_IS_REQUEST_ACCESS, isRequestAccess);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        mIsRequestAccess = getIntent().getBooleanExtra(KEY_IS_REQUEST_ACCESS, false);

        Toolbar toolbar = findViewById(R.id.support_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mIsRequestAccess ? R.string.support_request_access_title : R.string.support_title);
        }

        TextView messageText = findViewById(R.id.support_message_text);
        messageText.setText(mIsRequestAccess ? R.string.support_request_access_message : R.string.support_message);

        mEmailText = findViewById(R.id.support_email_text);
        mPhoneText = findViewById(R.id.support_phone_text);
        mNoContactText = findViewById(R.id.support_no_contact_text);
        mEmailButton = findViewById(R.id.support_email_button);
        mProgressBar = findViewById(R.id.support_progress_bar);

        getSupportInfo();
    }

    private void getSupportInfo() {
        Map<String, Object> params = new HashMap<>();
        // The package name identifies this app to the support endpoint.
        params.put("app_id", getPackageName());

        mProgressBar.setVisibility(View.VISIBLE);
        Request.get(this, Endpoints.getSupportInfo, params, false, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mProgressBar.setVisibility(View.GONE);
                // The parsed result may be null; showSupportInfo treats that the same as having no
                // contact details.
                showSupportInfo(Dalrador.mGson.fromJson(response, SupportInfo.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
            }

            @Override
            protected void onFailureCompletion() {
                mProgressBar.setVisibility(View.GONE);
                mNoContactText.setText(R.string.support_error);
                mNoContactText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showSupportInfo(final SupportInfo supportInfo) {
        // Counts as present only if non-null and non-empty, so an empty email or phone number
        // behaves like a missing one.
        boolean hasEmail = supportInfo != null && !TextUtils.isEmpty(supportInfo.email);
        boolean hasPhone = supportInfo != null && !TextUtils.isEmpty(supportInfo.phoneNumber);

        if (hasEmail) {
            mEmailText.setText(supportInfo.email);
            mEmailText.setVisibility(View.VISIBLE);
            mEmailButton.setVisibility(View.VISIBLE);
            mEmailButton.setOnClickListener(v -> {
                // ACTION_SENDTO with a mailto: URI is handled only by apps that can send email,
                // and the subject repeats the screen's title.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportInfo.email));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(mIsRequestAccess ? R.string.support_request_access_title : R.string.support_title));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    mNoContactText.setText(supportInfo.email);
                    mNoContactText.setVisibility(View.VISIBLE);
                }
            });
        }
        if (hasPhone) {
            mPhoneText.setText(supportInfo.phoneNumber);
            mPhoneText.setVisibility(View.VISIBLE);
        }
        // Shown only when neither contact value is present; the error message from a failed
        // request uses the same view.
        if (!hasEmail && !hasPhone) {
            mNoContactText.setText(R.string.support_no_contact);
            mNoContactText.setVisibility(View.VISIBLE);
        }
    }
}
