/*
 * Shown after sign-in when the user must change their email address, reusing the change-email
 * layout under a different title. The current address is shown read-only, or hidden if the
 * membership has none. Tapping the save menu item first validates the two new-address fields
 * locally, checking the format and then that they match. Only after that does it post the trimmed
 * values. The server's first email error, when one can be parsed from the response, is shown in
 * the inline error box; success returns RESULT_OK and closes the screen.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.responses.ChangeEmailErrorResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Asks the user, right after signing in, for a new email address (entered twice). Once the server
 * accepts it RESULT_OK is returned so sign-in continues. Uses the change-email form.
 */
public class LoginUpdateEmailActivity extends BaseDalradorActivity {

    /**
     * Read-only field showing the address currently on the membership.
     */
    private FormEditText mCurrentEmailInputLayout;
    private FormEditText mEmailInputLayout;
    private FormEditText mEmailConfirmInputLayout;
    /**
     * The error container and text use ids from the change-email layout that this activity
     * inflates; setError shows and hides them together.
     */
    private LinearLayout mErrorContainer;
    private TextView mErrorText;
    private OverlayLoader mOverlayLoader;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginUpdateEmailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the change-email layout; only the toolbar title differs.
        setContentView(R.layout.activity_change_email);
        Toolbar toolbar = findViewById(R.id.toolbar_change_email_activity);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_update_email_title);
        }

        mCurrentEmailInputLayout = findViewById(R.id.change_email_current_input_layout);
        mEmailInputLayout = findViewById(R.id.change_email_new_email_layout);
        mEmailConfirmInputLayout = findViewById(R.id.change_email_confirm_input_layout);
        mErrorContainer = findViewById(R.id.change_password_error_container);
        mErrorText = findViewById(R.id.change_password_error_text);
        mOverlayLoader = findViewById(R.id.change_email_overlay_loader);

        DalradorMembership membership = Dalrador.getMembership();
        // Any missing link in the membership chain hides the current-address field instead of
        // showing it empty.
        if (membership != null && membership.membership != null && membership.membership.emailAddress != null) {
            mCurrentEmailInputLayout.getEditText().setText(membership.membership.emailAddress);
        } else {
            mCurrentEmailInputLayout.setVisibility(View.GONE);
        }
        // Disabled even when hidden, so the field can never be edited.
        mCurrentEmailInputLayout.getEditText().setEnabled(false);
    }

    /**
     * A null or empty message hides the whole error box and clears its text; any other message
     * shows it.
     */
    private void setError(String message) {
        if (message != null && !message.isEmpty()) {
            mErrorText.setText(message);
            mErrorContainer.setVisibility(View.VISIBLE);
        } else {
            mErrorText.setText("");
            mErrorContainer.setVisibility(View.GONE);
        }
    }

    private boolean validate() {
        String email = mEmailInputLayout.getText().trim();
        String confirmEmail = mEmailConfirmInputLayout.getText().trim();

        boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        mEmailInputLayout.setValid(emailValid);
        if (!emailValid) {
            setError(getString(R.string.login_update_email_invalid));
            return false;
        }

        boolean matches = email.equals(confirmEmail);
        mEmailConfirmInputLayout.setValid(matches);
        if (!matches) {
            setError(getString(R.string.change_email_fields_must_match_text));
            return false;
        }

        // Clears a message left from an earlier failed attempt.
        setError(null);
        return true;
    }

    private void updateEmail() {
        HashMap<String, Object> params = new HashMap<>();
        // The same trimmed values that passed validate are sent, so stray spaces never reach the
        // server.
        params.put("email", mEmailInputLayout.getText().trim());
        params.put("confirm_email", mEmailConfirmInputLayout.getText().trim());

        mOverlayLoader.show();
        Request.post(this, Endpoints.changeEmail, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Generic message used unless the server returns a specific email error.
                String message = getString(R.string.email_change_error);
                try {
                    // The body may not be valid JSON or may not match the error shape, so parsing
                    // is wrapped and any RuntimeException falls back to the generic message.
                    ChangeEmailErrorResponse errorResponse = Dalrador.mGson.fromJson(response, ChangeEmailErrorResponse.class);
                    if (errorResponse != null && errorResponse.errors != null && errorResponse.errors.email != null && !errorResponse.errors.email.isEmpty()) {
                        // Only the first email error is shown, even when the server sends several.
                        message = errorResponse.errors.email.get(0);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                setError(message);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error updating the email after login"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs validation first and only posts when it passes; the item is consumed either
        // way.
        if (item != null && item.getItemId() == R.id.menu_save_menu_item) {
            if (validate()) {
                updateEmail();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
