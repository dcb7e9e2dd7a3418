/*
 * Shown after sign-up while the email address is waiting to be verified. It shows the address it
 * was given and can ask the server to send the verification email again. The continue button
 * returns RESULT_OK. The resend button is disabled while its request runs, and a toast reports the
 * outcome.
 */
package com.dalrador.androidnative.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.home.R;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Asks the user to open the verification link sent to their email. Continuing returns RESULT_OK,
 * after which the login screen signs in with the details already in its form; the email can also
 * be sent again.
 */
public class VerifyEmailActivity extends BaseDalradorActivity {

    private static final String KEY_USERNAME = "username";
    /**
     * A relative path passed straight to Request.post, not taken from Endpoints.
     */
    private static final String RESEND_VERIFICATION_URL = "register/verify/resend/";

    private String mUsername;
    private Button mResendButton;
    private ProgressBar mProgressBar;

    public static Intent newIntent(Context context, String username) {
        Intent intent = new Intent(context, VerifyEmailActivity.class);
        intent.putExtra(KEY_USERNAME, username);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);

        Toolbar toolbar = findViewById(R.id.verify_email_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.verify_email_title);
        }

        // May be null; the message then shows an empty string in its place.
        mUsername = getIntent().getStringExtra(KEY_USERNAME);

        TextView messageText = findViewById(R.id.verify_email_message_text);
        messageText.setText(getResources().getString(R.string.verify_email_message, mUsername != null ? mUsername : ""));

        mProgressBar = findViewById(R.id.verify_email_progress_bar);
        mResendButton = findViewById(R.id.verify_email_resend_button);
        mResendButton.setOnClickListener(v -> resendVerificationEmail());

        findViewById(R.id.verify_email_continue_button).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    private void resendVerificationEmail() {
        HashMap<String, Object> params = new HashMap<>();
        // The address the screen was opened with is sent as "email"; no null check is made here.
        params.put("email", mUsername);

        // Disabling the button prevents a second resend while this one is still running; both
        // outcomes turn it back on.
        mResendButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        Request.post(this, RESEND_VERIFICATION_URL, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mResendButton.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(VerifyEmailActivity.this, R.string.verify_email_resent, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
            }

            @Override
            protected void onFailureCompletion() {
                // The failure-completion handler re-enables the button so the user can try again.
                mResendButton.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(VerifyEmailActivity.this, R.string.verify_email_resend_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
