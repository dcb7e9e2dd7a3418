/*
 * Collects a new email address twice and posts it to the account email update endpoint. As the
 * user types in the new or confirm field, validation runs without showing errors to enable and
 * colour the save item. When either field loses focus, validation runs again with errors shown,
 * and the save item runs it once more with errors before calling changeEmail. changeEmail shows an
 * overlay loader and sends both trimmed values. On success the activity finishes with RESULT_OK;
 * on failure it shows the server's first email error if one can be parsed, otherwise a generic
 * message.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.models.responses.ChangeEmailErrorResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.MenuUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.google.gson.JsonParseException;

import java.util.HashMap;

import kotlin.TypeCastException;

import okhttp3.Headers;

public class ChangeEmailActivity extends BaseDalradorActivity {

    /**
     * Null until onCreateOptionsMenu runs; validateForSaveButton checks for this, because text
     * watchers can fire before the menu exists.
     */
    private MenuItem mSaveButton;
    private FormEditText mCurrentEmailInputLayout;
    private FormEditText mEmailInputLayout;
    private FormEditText mEmailConfirmInputLayout;
    private OverlayLoader mOverlayLoader;
    private FrameLayout mParentView;
    private LinearLayout mErrorContainer;
    private TextView mErrorText;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ChangeEmailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_change_email_activity);
        setSupportActionBar(toolbar);

        initViews();
    }

    private void initViews() {
        mParentView = findViewById(R.id.change_email_parent_view);
        mCurrentEmailInputLayout = (FormEditText) findViewById(R.id.change_email_current_input_layout);
        mEmailInputLayout = (FormEditText) findViewById(R.id.change_email_new_email_layout);
        mEmailConfirmInputLayout = (FormEditText) findViewById(R.id.change_email_confirm_input_layout);
        mErrorContainer = (LinearLayout) findViewById(R.id.change_password_error_container);
        mErrorText = (TextView) findViewById(R.id.change_password_error_text);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.change_email_overlay_loader);

        // Every edit reruns the save-button check with showErrors false, so typing updates the
        // button without flagging fields.
        mEmailInputLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                validateForSaveButton();
                super.afterTextChanged(editable);
            }
        });
        mEmailInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the new-email field also rechecks the confirm field, so a mismatch is
                // flagged as soon as either field is left, not only the confirm one.
                if (!hasFocus) {
                    validateNewEmail(true);
                    validateConfirmNewEmail(true);
                }
            }
        });
        mEmailConfirmInputLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                validateForSaveButton();
                super.afterTextChanged(editable);
            }
        });
        mEmailConfirmInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateConfirmNewEmail(true);
                }
            }
        });
    }

    /**
     * Call all field validation functions to ensure input meets certain requirements.
     *
     * @return boolean.
     */
    private boolean validateAllFields(boolean showErrors) {
        // Both validators are called before combining their results, with no short-circuit, so
        // when showErrors is true both fields are marked even if the first one fails.
        boolean isNewEmailValid = validateNewEmail(showErrors);
        boolean isConfirmNewEmailValid = validateConfirmNewEmail(showErrors);

        // The shared error banner is cleared only when both fields pass; a failing run leaves any
        // earlier message in place.
        if (isNewEmailValid && isConfirmNewEmailValid) {
            setError(null);
        }

        return isNewEmailValid && isConfirmNewEmailValid;
    }

    /**
     * Make sure the current email address is not blank and has a valid email format.
     *
     * @return boolean.
     */
    private boolean validateCurrentEmail(boolean showErrors) {
        // A blank value fails before the pattern check; as in the other validators, showErrors
        // gates only the invalid marking, and a pass always sets the field valid.
        String currentEmail = mCurrentEmailInputLayout.getText().trim();

        if (currentEmail.length() == 0) {

            if (showErrors) {
                mCurrentEmailInputLayout.setValid(false);
            }

            return false;
        }

        // Uses the platform's Patterns.EMAIL_ADDRESS regex against the trimmed text.
        if (Patterns.EMAIL_ADDRESS.matcher(currentEmail).matches()) {
            mCurrentEmailInputLayout.setValid(true);

            return true;
        } else {

            if (showErrors) {
                mCurrentEmailInputLayout.setValid(false);
            }

            return false;
        }
    }

    /**
     * Make sure the new email address is not blank and matches the confirm input if that is filled in
     *
     * @return boolean
     */
    private boolean validateNewEmail(boolean showErrors) {
        String newEmail = mEmailInputLayout.getText().trim();

        if (newEmail.length() == 0) {

            if (showErrors) {
                mEmailInputLayout.setValid(false);
            }

            return false;
        }

        String confirmNewEmail = mEmailConfirmInputLayout.getText().trim();

        if (confirmNewEmail.length() != 0 && !newEmail.equals(confirmNewEmail)) {
            return false;
        }

        mEmailInputLayout.setValid(true);

        return true;
    }

    /**
     * Make sure the confirm new email is not blank and matches new email input
     *
     * @return boolean
     */
    private boolean validateConfirmNewEmail(boolean showErrors) {
        String confirmNewEmail = mEmailConfirmInputLayout.getText().trim();

        if (confirmNewEmail.length() == 0) {

            if (showErrors) {
                mEmailConfirmInputLayout.setValid(false);
            }

            return false;
        } else {
            String newEmail = mEmailInputLayout.getText().trim();

            if (!confirmNewEmail.equals(newEmail)) {

                if (showErrors) {
                    setError(getResources().getString(R.string.change_email_fields_must_match_text));
                    mEmailConfirmInputLayout.setValid(false);
                }

                return false;
            }
        }

        mEmailConfirmInputLayout.setValid(true);

        return true;
    }

    /**
     * Set an error with a string or remove an error message
     */
    private void setError(String message) {
        // A null or empty message clears the text and hides the whole container, which is how
        // validateAllFields removes the banner.
        if (message != null && !message.isEmpty()) {
            mErrorText.setText(message);
            mErrorContainer.setVisibility(View.VISIBLE);
        } else {
            mErrorText.setText("");
            mErrorContainer.setVisibility(View.GONE);
        }
    }

    private void changeEmail() {
        // The loader is hidden only in onFailureCompletion; on success the activity finishes
        // instead.
        mOverlayLoader.show();

        HashMap<String, Object> requestParams = new HashMap<>();
        // The same trimmed values that passed validation are sent, under the keys "email" and
        // "confirm_email".
        requestParams.put("email", mEmailInputLayout.getText().trim());
        requestParams.put("confirm_email", mEmailConfirmInputLayout.getText().trim());

        Request.post(this, "https://mobileapi.example/v3.1.0/settings/account/email/update/", requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Default message, replaced only when the body parses and errors.email has at
                // least one entry; the first entry is shown.
                String displayMessage = getResources().getString(R.string.email_change_error);

                try {
                    ChangeEmailErrorResponse errorResponse = Dalrador.mGson.fromJson(response, ChangeEmailErrorResponse.class);

                    if (errorResponse != null && errorResponse.errors != null && errorResponse.errors.email != null && errorResponse.errors.email.size() > 0) {
                        displayMessage = errorResponse.errors.email.get(0);
                    }
                } catch (TypeCastException | JsonParseException exception) {
                    exception.printStackTrace();
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("server_error", response);
                    RavenUtils.reportError(new Exception("There was an error parsing the email error from the response"), extra);
                }

                new CustomSnackbarBuilder(ChangeEmailActivity.this, mParentView)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                        .setMessage(displayMessage)
                        .create()
                        .show();

                // This report is sent on every failure, so a body that also fails to parse
                // produces two reports.
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error changing the email"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_button, menu);

        mSaveButton = menu.findItem(R.id.menu_save_menu_item);
        // The save item starts grey; its enabled state and colour are changed only once a text
        // watcher calls validateForSaveButton.
        MenuUtils.setMenuItemColor(mSaveButton, getResources().getColor(R.color.black_250));

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_save_menu_item) {
            // Validation runs with errors shown, and changeEmail is called only if both fields
            // pass; the tap counts as handled either way.
            if (validateAllFields(true)) {
                changeEmail();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * What SaveButton style should we show based on the user's input?
     */
    private void validateForSaveButton() {
        // Text watchers can fire before the options menu is created, so there may be no item to
        // update yet.
        if (mSaveButton == null) {
            return;
        }

        // Validation here runs with showErrors false, so no field is marked invalid while the user
        // types, though passing fields are still marked valid.
        if (validateAllFields(false)) {
            mSaveButton.setEnabled(true);
            MenuUtils.setMenuItemColor(mSaveButton, getResources().getColor(R.color.blue_500));
        } else {
            mSaveButton.setEnabled(false);
            MenuUtils.setMenuItemColor(mSaveButton, getResources().getColor(R.color.black_250));
        }
    }
}
