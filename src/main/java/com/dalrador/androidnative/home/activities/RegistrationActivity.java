/*
 * Two-step sign-up form. Page 1 is a fragment declared in the layout. Page 2 is a container in
 * this activity that is shown after the fragment reports it is complete. submit checks page 2,
 * merges page 1's data with page 2's fields, turns the chosen community into a community_id, and
 * posts the form. When the server returns field errors, each error is sent to its page. A
 * mIsSubmitting flag prevents a second post while one is still running.
 */
package com.dalrador.androidnative.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.models.responses.RegistrationErrorResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.fragments.RegistrationPage1Fragment;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * Two-page sign up. The first page (RegistrationPage1Fragment) takes the community, names and
 * birthday; the second takes the email, password and terms. The server's field errors are shown
 * on whichever page holds the field. On success the email and password go back to the caller as
 * "username" and "password".
 */
public class RegistrationActivity extends BaseDalradorActivity {

    private static final String KEY_MULTIPLE_COMMUNITIES = "multiple_communities";
    private static final String KEY_USE_RECAPTCHA = "use_recaptcha";

    /**
     * Found by id in the layout; it may be null, in which case submit does nothing.
     */
    private RegistrationPage1Fragment mPage1Fragment;
    private View mPage2Container;
    private View mProgressContainer;

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordConfirmEditText;
    private CheckBox mTermsCheckBox;
    private TextView mTermsErrorText;
    private TextView mGeneralErrorText;

    private FieldViews mEmailField;
    private FieldViews mPasswordField;
    private FieldViews mPasswordConfirmField;

    /**
     * Set before the post starts and cleared in both the success handler and the
     * failure-completion handler.
     */
    private boolean mIsSubmitting = false;

    public static Intent newIntent(Context context, boolean multipleCommunities, boolean useRecaptcha) {
        Intent intent = new Intent(context, RegistrationActivity.class);
        intent.putExtra(KEY_MULTIPLE_COMMUNITIES, multipleCommunities);
        intent.putExtra(KEY_USE_RECAPTCHA, useRecaptcha);
        return intent;
    }

    /**
     * One form field's container, inner background and error line.
     */
    private class FieldViews {
        final FrameLayout container;
        final FrameLayout innerContainer;
        final TextView errorText;

        /**
         * Uses the activity's findViewById, so a FieldViews can only be built after setContentView
         * has run.
         */
        FieldViews(int containerId, int innerContainerId, int errorTextId) {
            container = findViewById(containerId);
            innerContainer = findViewById(innerContainerId);
            errorText = findViewById(errorTextId);
        }

        /**
         * Marks the field as wrong in three ways: the message, a border drawable and a red inner
         * background.
         */
        void showError(String message) {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.drawable.registration_form_field_error_background);
            innerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }

        /**
         * Acts only while the error is visible, so ordinary typing in a field with no error does
         * not reset its backgrounds on every key.
         */
        void clearError() {
            if (errorText.getVisibility() == View.VISIBLE) {
                errorText.setVisibility(View.GONE);
                container.setBackgroundResource(R.drawable.registration_form_field_inactive_background);
                innerContainer.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = findViewById(R.id.registration_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_registration);
        }

        mPage1Fragment = (RegistrationPage1Fragment) getSupportFragmentManager().findFragmentById(R.id.registration_page_1_fragment);
        if (mPage1Fragment != null) {
            mPage1Fragment.setUseCommunitySelector(getIntent().getBooleanExtra(KEY_MULTIPLE_COMMUNITIES, false));
            // The selector setting is applied before initialize, so the fragment can set itself up
            // with it.
            mPage1Fragment.initialize();
        }

        mPage2Container = findViewById(R.id.registration_page_2_container);
        mProgressContainer = findViewById(R.id.registration_progress_container);

        mEmailEditText = findViewById(R.id.registration_form_email_edit_text);
        mPasswordEditText = findViewById(R.id.registration_form_password_edit_text);
        mPasswordConfirmEditText = findViewById(R.id.registration_form_password_confirm_edit_text);
        mTermsCheckBox = findViewById(R.id.registration_form_terms_checkbox);
        mTermsErrorText = findViewById(R.id.registration_form_terms_error_text);
        mGeneralErrorText = findViewById(R.id.registration_form_general_error_text);

        mEmailField = new FieldViews(R.id.registration_form_email_container, R.id.registration_form_email_inner_container, R.id.registration_form_email_error_text);
        mPasswordField = new FieldViews(R.id.registration_form_password_container, R.id.registration_form_password_inner_container, R.id.registration_form_password_error_text);
        mPasswordConfirmField = new FieldViews(R.id.registration_form_password_confirm_container, R.id.registration_form_password_confirm_inner_container, R.id.registration_form_password_confirm_error_text);

        clearErrorOnEdit(mEmailEditText, mEmailField);
        clearErrorOnEdit(mPasswordEditText, mPasswordField);
        clearErrorOnEdit(mPasswordConfirmEditText, mPasswordConfirmField);
        // Any change to the checkbox hides the terms error. validatePage2 shows it again if the
        // box is still unchecked.
        mTermsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mTermsErrorText.setVisibility(View.GONE));

        findViewById(R.id.registration_form_submit_button).setOnClickListener(v -> submit());
        findViewById(R.id.registration_form_back_button).setOnClickListener(v -> showPage1());
    }

    /**
     * Clears a field's server or validation error as soon as the user edits that field.
     */
    private void clearErrorOnEdit(EditText editText, final FieldViews field) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                field.clearError();
            }
        });
    }

    /**
     * Called by the first page once its fields pass validation.
     */
    public void onFirstPageCompleted() {
        // Shows page 2 by making its container visible; page 1 is not hidden here.
        mPage2Container.setVisibility(View.VISIBLE);
        mEmailEditText.requestFocus();
    }

    private void showPage1() {
        mPage2Container.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back while page 2 is showing returns to page 1 instead of leaving the activity.
        if (mPage2Container.getVisibility() == View.VISIBLE) {
            showPage1();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all the errors appear
     * together. The email is trimmed before the empty check, but the passwords are not: a password
     * of one space passes. The mismatch error appears only when the confirmation is not empty; an
     * empty confirmation shows the required message.
     */
    private boolean validatePage2() {
        boolean valid = true;
        String required = getResources().getString(R.string.registration_error_required_field);

        if (mEmailEditText.getText().toString().trim().isEmpty()) {
            mEmailField.showError(required);
            valid = false;
        }
        if (mPasswordEditText.getText().toString().isEmpty()) {
            mPasswordField.showError(required);
            valid = false;
        }
        if (mPasswordConfirmEditText.getText().toString().isEmpty()) {
            mPasswordConfirmField.showError(required);
            valid = false;
        } else if (!mPasswordConfirmEditText.getText().toString().equals(mPasswordEditText.getText().toString())) {
            mPasswordConfirmField.showError(getResources().getString(R.string.registration_error_passwords_do_not_match));
            valid = false;
        }
        if (!mTermsCheckBox.isChecked()) {
            mTermsErrorText.setText(R.string.registration_error_terms_required);
            mTermsErrorText.setVisibility(View.VISIBLE);
            valid = false;
        }
        return valid;
    }

    private void submit() {
        // A general error from the last attempt is cleared at the start of every submit, even one
        // that the checks below then stop.
        mGeneralErrorText.setVisibility(View.GONE);
        if (mIsSubmitting || mPage1Fragment == null || !validatePage2()) {
            return;
        }

        // The returned map is changed in place below, with "community" removed and page 2 fields
        // added.
        HashMap<String, Object> params = mPage1Fragment.getData();

        // The first page hands over the chosen community as JSON; the request needs its id. With
        // no choice, the community of the current membership is used.
        Object communityJson = params.remove("community");
        Integer communityId = null;
        if (communityJson != null) {
            // The cast requires page 1 to store the community as a JSON String. A choice that
            // parses to null leaves communityId null, and the membership fallback is not tried.
            Community community = Dalrador.mGson.fromJson((String) communityJson, Community.class);
            if (community != null) {
                communityId = community.id;
            }
        } else if (Dalrador.getMembership() != null && Dalrador.getMembership().community != null) {
            communityId = Dalrador.getMembership().community.id;
        }
        // With no community found either way, community_id is left out of the request.
        if (communityId != null) {
            params.put("community_id", communityId);
        }

        // The trimmed email is sent, and also returned on success as "username", so the caller
        // gets the same value the server received.
        final String email = mEmailEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString();
        params.put("email", email);
        params.put("password1", password);
        params.put("password2", mPasswordConfirmEditText.getText().toString());
        // The terms field is sent as the literal "on"; validatePage2 has already required the box
        // to be checked.
        params.put("terms", "on");

        mIsSubmitting = true;
        mProgressContainer.setVisibility(View.VISIBLE);

        Request.post(this, Endpoints.register, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Success clears the flag and the overlay, hands the credentials back through the
                // result intent, and closes.
                mIsSubmitting = false;
                mProgressContainer.setVisibility(View.GONE);

                Intent data = new Intent();
                data.putExtra("username", email);
                data.putExtra("password", password);
                setResult(RESULT_OK, data);
                finish();
            }

            // The failure body is read as field errors. Malformed JSON, a null parse result or a
            // missing errors object falls back to the generic message.
            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                RegistrationErrorResponse errorResponse = null;
                try {
                    errorResponse = Dalrador.mGson.fromJson(response, RegistrationErrorResponse.class);
                } catch (JsonSyntaxException e) {
                    errorResponse = null;
                }

                if (errorResponse != null && errorResponse.errors != null) {
                    showErrors(errorResponse.errors);
                } else {
                    mGeneralErrorText.setText(R.string.registration_error_generic);
                    mGeneralErrorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Resets the flag so the user can submit again after any failure.
                mIsSubmitting = false;
                mProgressContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * For each field only the first error message is shown. The terms and non-field ("all") errors
     * go to their own text views.
     */
    private void showErrors(RegistrationErrorResponse.Errors errors) {
        showFirstError(errors.email, mEmailField);
        showFirstError(errors.password1, mPasswordField);
        showFirstError(errors.password2, mPasswordConfirmField);

        if (hasError(errors.terms)) {
            mTermsErrorText.setText(errors.terms.get(0).message);
            mTermsErrorText.setVisibility(View.VISIBLE);
        }
        if (hasError(errors.all)) {
            mGeneralErrorText.setText(errors.all.get(0).message);
            mGeneralErrorText.setVisibility(View.VISIBLE);
        }

        // Errors on the first page's fields send the user back there to fix them.
        mPage1Fragment.setErrors(errors);
        // hasErrors is read after setErrors, so it reflects the errors just passed in.
        if (mPage1Fragment.hasErrors()) {
            showPage1();
        }
    }

    /**
     * True only if the list exists and its first entry is non-null; later entries are never looked
     * at.
     */
    private boolean hasError(List<RegistrationErrorResponse.FieldError> fieldErrors) {
        return fieldErrors != null && fieldErrors.size() > 0 && fieldErrors.get(0) != null;
    }

    private void showFirstError(List<RegistrationErrorResponse.FieldError> fieldErrors, FieldViews field) {
        if (hasError(fieldErrors)) {
            field.showError(fieldErrors.get(0).message);
        }
    }
}
