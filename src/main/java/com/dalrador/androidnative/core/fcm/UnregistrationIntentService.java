/*
 * Unregisters the stored device token. onHandleIntent takes the caller's ResultReceiver from the
 * "onCompleteReceiver" extra and reads the token that RegistrationIntentService saved. With no
 * token it signals completion at once. Otherwise it posts a Request.post to the main looper and,
 * on success or on failure completion alike, removes the stored token and then signals completion.
 * Completion is sent as result code 0 with an empty Bundle, so the caller learns only that the
 * work ended, not whether the server accepted it.
 */
package com.dalrador.androidnative.core.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class UnregistrationIntentService extends IntentService {
    /**
     * Optional; when the extra is absent, sendOnComplete does nothing.
     */
    private ResultReceiver mReceiver;
    private SecurePreferences mSecurePrefs;
    /**
     * Captured in onHandleIntent and sent later from the main-thread Runnable.
     */
    private String mToken;
    private Context mContext;

    public UnregistrationIntentService() {
        super("UnregistrationIntentService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        mContext = this;
        mReceiver = intent.getParcelableExtra("onCompleteReceiver");
        mSecurePrefs = new SecurePreferences(mContext);

        // A missing key returns the given default, which the check below treats as no token to
        // unregister.
        mToken = mSecurePrefs.getString(getResources().getString(R.string.shared_pref_device_token), "");

        if (!mToken.equals("")) {
            sendUnregistrationToServer();
        } else {
            sendOnComplete();
        }
    }

    private void sendUnregistrationToServer() {
        // Send the request from the main thread
        Handler mainHandler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Map<String, Object> requestParams = new HashMap<>();
                requestParams.put("device_id", mToken);
                // app_id matches the value registration sends, getPackageName().
                requestParams.put("app_id", getPackageName());

                Request.post(getBaseContext(), getResources().getString(R.string.unregister_device), requestParams, new CustomHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers responseHeaders, String response) {
                        // Clearing comes before signalling, so the receiver is notified only after
                        // the token key has been removed.
                        clearDeviceToken();
                        sendOnComplete();
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // The token is also cleared when the request ends in failure, so a failed
                        // unregistration cannot be retried with the stored token.
                        clearDeviceToken();
                        sendOnComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String response) {
                    }
                });
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Removes only the device token key and leaves the other secure preferences in place.
     */
    private void clearDeviceToken() {
        // Clear the device token internally
        SharedPreferences.Editor spe = mSecurePrefs.edit();
        spe.remove(getResources().getString(R.string.shared_pref_device_token));
        spe.commit();
    }

    private void sendOnComplete() {
        if (mReceiver != null) {
            Bundle bundle = new Bundle();
            // Result code 0 and an empty Bundle are sent for every outcome, including the no-token
            // case.
            mReceiver.send(0, bundle);
        }
    }
}
