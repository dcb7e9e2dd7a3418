package com.dalrador.androidnative.core.request;

import android.content.Context;

import okhttp3.Headers;

/**
 * Callbacks of one request made through {@link Request}. They run on the main thread. A 2xx
 * response goes to onSuccess; any other response, or a failed connection (status 0, no body),
 * goes to onFailure and then onFailureCompletion.
 */
public abstract class CustomHttpResponseHandler {

    protected abstract void onSuccess(int statusCode, Headers headers, String response);

    protected abstract void onFailure(int statusCode, Headers headers, String response);

    /**
     * Runs after onFailure, once the failure has been handled.
     */
    protected abstract void onFailureCompletion();

    public void onBaseSuccess(Context context, int statusCode, Headers headers, String response, String url) {
        onSuccess(statusCode, headers, response);
    }

    public void onBaseFailure(Context context, int statusCode, Headers headers, String response, String url) {
        onFailure(statusCode, headers, response);
        onFailureCompletion();
    }
}
