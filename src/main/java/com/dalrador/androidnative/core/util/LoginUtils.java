package com.dalrador.androidnative.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.OAuthInterface;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.LoginResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Logging in: with a username and password, with a stored refresh token, or anonymously for a
 * public community. A successful login stores the tokens it returns in the secure preferences
 * ("access_token", "refresh_token") and uses the access token for later requests. The caller's
 * OAuthInterface gets the raw response, or the error response and its status code.
 */
public class LoginUtils {

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * The extra that makes the login screen a modal that just closes when done.
     */
    private static final String EXTRA_LOGIN_MODAL = "modal";

    private LoginUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * @param communityId the community to log in to, or -1 for the account's default.
     */
    public static void attemptLogin(Context context, String url, String username, String password, int communityId,
                                    OAuthInterface listener, SecurePreferences securePreferences) {
        Map<String, Object> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        if (communityId != -1) {
            params.put("community_id", communityId);
        }
        Request.post(context, url, params, new OAuthResponseHandler(listener, securePreferences, true));
    }

    /**
     * Logs in again with a stored refresh token.
     */
    public static void attemptOAuthLogin(Context context, String url, String refreshToken, int communityId,
                                         OAuthInterface listener, SecurePreferences securePreferences) {
        Map<String, Object> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        if (communityId != -1) {
            params.put("community_id", communityId);
        }
        Request.post(context, url, params, new OAuthResponseHandler(listener, securePreferences, true));
    }

    /**
     * Starts an anonymous session in the community of the current membership. Its access token is
     * used for requests, but no refresh token is kept, so the next start does not log in with it.
     */
    public static void attemptAnonymousLogin(Context context, String url, OAuthInterface listener, SecurePreferences securePreferences) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", context.getPackageName());
        if (Dalrador.getCommunityId() != -1) {
            params.put("community_id", Dalrador.getCommunityId());
        }
        Request.post(context, url, params, new OAuthResponseHandler(listener, securePreferences, false));
    }

    /**
     * The membership marked as default in a login response, else its first membership; null when
     * it has none.
     */
    public static DalradorMembership getDefaultMembership(String loginResponse) {
        LoginResponse response = Dalrador.mGson.fromJson(loginResponse, LoginResponse.class);
        if (response == null || response.memberships == null || response.memberships.length == 0) {
            return null;
        }
        for (DalradorMembership membership : response.memberships) {
            if (membership != null && membership.isDefaultMembership()) {
                return membership;
            }
        }
        return response.memberships[0];
    }

    /**
     * Tells an anonymous user that the action needs an account, and offers the login screen.
     */
    public static void showRegistrationAlert(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.anonymous_alert_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.anonymous_alert_dialog_login_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(context, ModuleUtils.ExplicitIntents.LOGIN_ACTIVITY));
                        intent.putExtra(EXTRA_LOGIN_MODAL, true);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Stores the tokens of a successful login, then reports the result.
     */
    private static class OAuthResponseHandler extends CustomHttpResponseHandler {
        private final OAuthInterface mListener;
        private final SecurePreferences mSecurePreferences;
        private final boolean mKeepRefreshToken;

        OAuthResponseHandler(OAuthInterface listener, SecurePreferences securePreferences, boolean keepRefreshToken) {
            mListener = listener;
            mSecurePreferences = securePreferences;
            mKeepRefreshToken = keepRefreshToken;
        }

        @Override
        protected void onSuccess(int statusCode, Headers headers, String response) {
            storeTokens(response);
            if (mListener != null) {
                mListener.onOAuthLoginSuccess(response);
            }
        }

        @Override
        protected void onFailure(int statusCode, Headers headers, String response) {
            if (mListener != null) {
                mListener.onOAuthLoginFailure(response, statusCode);
            }
        }

        @Override
        protected void onFailureCompletion() {
        }

        private void storeTokens(String response) {
            String accessToken = null;
            String refreshToken = null;
            try {
                JsonElement element = JsonParser.parseString(response);
                if (element != null && element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    if (object.has(KEY_ACCESS_TOKEN) && !object.get(KEY_ACCESS_TOKEN).isJsonNull()) {
                        accessToken = object.get(KEY_ACCESS_TOKEN).getAsString();
                    }
                    if (object.has(KEY_REFRESH_TOKEN) && !object.get(KEY_REFRESH_TOKEN).isJsonNull()) {
                        refreshToken = object.get(KEY_REFRESH_TOKEN).getAsString();
                    }
                }
            } catch (RuntimeException e) {
                DLog.e("The login response could not be read: " + e.getMessage());
            }

            if (accessToken == null) {
                return;
            }
            Request.setAccessToken(accessToken);
            if (mSecurePreferences != null) {
                SecurePreferences.Editor editor = mSecurePreferences.edit();
                editor.putString(KEY_ACCESS_TOKEN, accessToken);
                if (mKeepRefreshToken && refreshToken != null) {
                    editor.putString(KEY_REFRESH_TOKEN, refreshToken);
                } else {
                    editor.remove(KEY_REFRESH_TOKEN);
                }
                editor.commit();
            }
        }
    }
}
