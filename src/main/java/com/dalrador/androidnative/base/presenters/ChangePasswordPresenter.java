/*
 * submit is the entry point. It copies the current password into mCurrentPassword, runs the checks
 * in turn, stops at the first failure, and only then calls changePassword. The new and retype
 * passwords are never stored; each check reads them from the view again. changePassword posts all
 * three values, and its response handler routes the server's answer back to the view. onDestroy
 * clears mView, so answers that arrive later are dropped.
 */
package com.dalrador.androidnative.base.presenters;

import com.dalrador.androidnative.base.interfaces.contracts.ChangePasswordContract;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Checks the three password fields in order (current not blank, new not blank, retype not blank,
 * new and retype equal) and then asks the server to change the password. The server checks the
 * current password; its refusal comes back under "old_password".
 */
public class ChangePasswordPresenter implements ChangePasswordContract.PresenterInterface {

    /**
     * Null after onDestroy. submit and the response callbacks check for that, but the validate
     * methods do not, so those must only run while a view is attached.
     */
    private ChangePasswordContract.ViewInterface mView;

    /**
     * Set only by submit, so validateCurrentPasswordNotBlank checks whatever the last submit
     * supplied. Before any submit it is null, which counts as blank.
     */
    private String mCurrentPassword;

    public ChangePasswordPresenter(ChangePasswordContract.ViewInterface view) {
        mView = view;
    }

    @Override
    public void submit(String currentPasswordRaw) {
        if (mView == null) {
            return;
        }

        mCurrentPassword = currentPasswordRaw;

        // Each passing check clears its own field error, so a resubmit wipes stale errors up to
        // the first failing field, while fields after it keep what they showed.
        if (!validateCurrentPasswordNotBlank()) {
            mView.onCurrentPasswordBlankError();
            return;
        }

        if (!validateNewPasswordNotBlank()) {
            mView.onNewPasswordBlankError();
            return;
        }

        if (!validateRetypePasswordNotBlank()) {
            mView.onRetypePasswordBlankError();
            return;
        }

        if (!validateNewPasswordsMatch()) {
            mView.onNewPasswordsMismatchError();
            return;
        }

        changePassword();
    }

    @Override
    public boolean validateCurrentPasswordNotBlank() {
        // Blank means null or only whitespace: "   " fails, while " a " passes and is later sent
        // untrimmed.
        if (mCurrentPassword == null || mCurrentPassword.trim().isEmpty()) {
            mView.setCurrentPasswordError("blank");
            return false;
        }
        mView.setCurrentPasswordError(null);
        return true;
    }

    @Override
    public boolean validateNewPasswordNotBlank() {
        String newPassword = mView.getNewPassword();
        if (newPassword == null || newPassword.trim().isEmpty()) {
            mView.setNewPasswordError("blank");
            return false;
        }
        mView.setNewPasswordError(null);
        return true;
    }

    @Override
    public boolean validateRetypePasswordNotBlank() {
        String retypePassword = mView.getRetypePassword();
        if (retypePassword == null || retypePassword.trim().isEmpty()) {
            mView.setRetypePasswordError("blank");
            return false;
        }
        mView.setRetypePasswordError(null);
        return true;
    }

    @Override
    public boolean validateNewPasswordsMatch() {
        String newPassword = mView.getNewPassword();
        String retypePassword = mView.getRetypePassword();
        // The comparison is exact and does not trim, so "abc" and "abc " mismatch. A null retype
        // with a non-null new password also fails, and both fields get the same "mismatch" error.
        if (newPassword == null || !newPassword.equals(retypePassword)) {
            mView.setNewPasswordError("mismatch");
            mView.setRetypePasswordError("mismatch");
            return false;
        }
        mView.setNewPasswordError(null);
        mView.setRetypePasswordError(null);
        return true;
    }

    private void changePassword() {
        // Hidden again by onSuccess or by onFailureCompletion; onFailure itself leaves the loader
        // up.
        mView.showLoader();

        HashMap<String, Object> params = new HashMap<>();
        params.put("old_password", mCurrentPassword);
        params.put("password", mView.getNewPassword());
        params.put("confirm_password", mView.getRetypePassword());

        Request.post(Dalrador.getAppContext(), Endpoints.setPassword, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                if (mView != null) {
                    mView.hideLoader();
                    mView.onPasswordChangeSuccess();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                if (mView == null) {
                    return;
                }

                // A refusal of the current password is shown on that field and is not reported.
                // Any other failure falls to the generic error and is reported with the raw body
                // attached.
                String currentPasswordError = getFirstError(response, "old_password");
                if (currentPasswordError != null) {
                    mView.setCurrentPasswordError(currentPasswordError);
                    mView.onCurrentPasswordIncorrectError();
                } else {
                    String newPasswordError = getFirstError(response, "password");
                    if (newPasswordError != null) {
                        mView.setNewPasswordError(newPasswordError);
                    }
                    mView.onGenericError();

                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("server_error", response);
                    RavenUtils.reportError(new Exception("There was an error changing the password"), extra);
                }
            }

            @Override
            protected void onFailureCompletion() {
                if (mView != null) {
                    mView.hideLoader();
                }
            }
        });
    }

    /**
     * The first message listed under errors.{field} in an error body, or null.
     */
    private static String getFirstError(String response, String field) {
        // Example: {"errors":{"old_password":["Wrong"]}} with field old_password gives "Wrong". A
        // body that is not JSON, has no errors object, or has an empty or missing array gives
        // null.
        if (response == null) {
            return null;
        }
        try {
            JSONObject errors = new JSONObject(response).optJSONObject("errors");
            if (errors != null) {
                JSONArray messages = errors.optJSONArray(field);
                if (messages != null && messages.length() > 0) {
                    return messages.getString(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        mView = null;
    }
}
