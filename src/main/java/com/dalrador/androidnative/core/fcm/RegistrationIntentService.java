/*
 * Sends the current FCM token to the server. onHandleIntent runs on the IntentService worker
 * thread, reads the token and, if there is one, posts a Runnable to the main looper that calls
 * Request.post with device_id, app_id, device_type and a uuid derived from the token. On success
 * the token is saved in SecurePreferences under shared_pref_device_token, the key
 * UnregistrationIntentService reads later. On failure the server response is reported through
 * RavenUtils.
 */
package com.dalrador.androidnative.core.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.DigestUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class RegistrationIntentService extends IntentService {

    /**
     * Set in onHandleIntent and read later in the success callback, so it must exist before
     * sendRegistrationToServer runs.
     */
    private SecurePreferences mSecurePrefs;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        DLog.i("RegistrationIntent started.");
        mSecurePrefs = new SecurePreferences(getApplicationContext());
        // A null token means nothing is sent and nothing is stored.
        final String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(final String token) {
        // Send the request from the main thread
        Handler mainHandler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Map<String, Object> requestParams = new HashMap<String, Object>();
                requestParams.put("device_id", token);
                // Uses the package name as app_id, the same value the unregistration request
                // sends.
                requestParams.put("app_id", getPackageName());
                requestParams.put("device_type", "android");
                // uuid depends only on the token, computed by DigestUtils.getMd5Hash.
                requestParams.put("uuid", DigestUtils.getMd5Hash(token));

                Request.post(
                        getBaseContext(),
                        getResources().getString(R.string.register_device),
                        requestParams,
                        new CustomHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Headers responseHeaders, String response) {
                                DLog.i("onSuccess for registerDevice");

                                // Cache the device token internally
                                SharedPreferences.Editor spe = mSecurePrefs.edit();
                                // The token is stored only after a successful response, so a
                                // failed registration leaves no token for
                                // UnregistrationIntentService to send.
                                spe.putString(getString(R.string.shared_pref_device_token), token);
                                spe.commit();
                            }

                            // Left empty; failure logging and reporting happen in onFailure.
                            @Override
                            protected void onFailureCompletion() {
                            }

                            @Override
                            public void onFailure(int statusCode, Headers headers, String errorResponse) {
                                DLog.e("onFailure for registerDevice");
                                DLog.e(errorResponse);

                                // The server body goes into metadata so the report carries the
                                // response text.
                                HashMap<String, String> metadata = new HashMap<>();
                                metadata.put("server_error", errorResponse);
                                RavenUtils.reportError(new Exception("there was an error registering the user"), metadata);
                            }
                        }
                );
            }
        };
        // Only queues the request; its outcome arrives later through the handler callbacks.
        mainHandler.post(myRunnable);
    }
}
