package com.dalrador.androidnative.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.MediaUpload;
import com.dalrador.androidnative.core.util.DLog;
import com.securepreferences.SecurePreferences;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls to the API. Parameters go in the query of a GET and as form fields of a POST (as a
 * multipart form when one of them is a file to upload); a list or array value is sent as its
 * elements joined by commas. Relative paths are resolved against the API base URL. Every request
 * carries the session's bearer token and, unless told otherwise, the ids of the membership and
 * community the app acts under (headers X-Membership-Id and X-Community-Id). When the system property {@code dalrador.api.url} is set, the scheme, host and
 * port of every URL are replaced with it. Callbacks are delivered on the main thread.
 */
public class Request {

    private static final String BASE_URL = "https://mobileapi.app.example/v3.1.0/";
    private static final String API_URL_PROPERTY = "dalrador.api.url";

    public static final String HEADER_MEMBERSHIP_ID = "X-Membership-Id";
    public static final String HEADER_COMMUNITY_ID = "X-Community-Id";

    public static final OkHttpClient client = new OkHttpClient();

    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static String mAccessToken;
    private static boolean mAccessTokenLoaded = false;

    //-----------------------------------

    // GET

    public static void get(Context context, String url, Map<String, ?> params, CustomHttpResponseHandler responseHandler) {
        get(context, url, params, true, responseHandler);
    }

    /**
     * @param useMembership false for calls about the account rather than the membership in use,
     *                      so no membership or community id is sent.
     */
    public static void get(Context context, String url, Map<String, ?> params, boolean useMembership, CustomHttpResponseHandler responseHandler) {
        HttpUrl httpUrl = HttpUrl.parse(resolveUrl(url));
        if (httpUrl == null) {
            deliverFailure(context, 0, null, url, responseHandler);
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                for (String value : toValues(entry.getValue())) {
                    urlBuilder.addQueryParameter(entry.getKey(), value);
                }
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).get();
        send(context, builder, useMembership, null, responseHandler);
    }

    //-----------------------------------

    // POST

    public static void post(Context context, String url, Map<String, ?> params, CustomHttpResponseHandler responseHandler) {
        post(context, url, params, null, responseHandler);
    }

    /**
     * @param tag marks the request so {@link #cancelRequest(Object)} can cancel it.
     */
    public static void post(Context context, String url, Map<String, ?> params, Object tag, CustomHttpResponseHandler responseHandler) {
        HttpUrl httpUrl = HttpUrl.parse(resolveUrl(url));
        if (httpUrl == null) {
            deliverFailure(context, 0, null, url, responseHandler);
            return;
        }
        RequestBody body = buildBody(params);
        if (body == null) {
            deliverFailure(context, 0, null, url, responseHandler);
            return;
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl).post(body);
        send(context, builder, true, tag, responseHandler);
    }

    private static RequestBody buildBody(Map<String, ?> params) {
        boolean hasUpload = false;
        if (params != null) {
            for (Object value : params.values()) {
                if (value instanceof MediaUpload) {
                    hasUpload = true;
                    break;
                }
            }
        }

        if (!hasUpload) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    for (String value : toValues(entry.getValue())) {
                        form.add(entry.getKey(), value);
                    }
                }
            }
            return form.build();
        }

        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof MediaUpload) {
                MediaUpload upload = (MediaUpload) value;
                RequestBody body = upload.getRequestBody();
                if (body == null) {
                    return null;
                }
                multipart.addFormDataPart(entry.getKey(), upload.getName(), body);
            } else {
                for (String item : toValues(value)) {
                    multipart.addFormDataPart(entry.getKey(), item);
                }
            }
        }
        return multipart.build();
    }

    /**
     * The form of a parameter value: null is left out; a collection or array is sent as its
     * elements joined by commas (nothing when it is empty); a map as JSON; anything else as its string form.
     */
    private static List<String> toValues(Object value) {
        List<String> values = new ArrayList<>();
        if (value == null) {
            return values;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    if (item != null) {
                        items.add(String.valueOf(item));
                    }
                }
            } else {
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    Object item = Array.get(value, i);
                    if (item != null) {
                        items.add(String.valueOf(item));
                    }
                }
            }
            if (!items.isEmpty()) {
                values.add(TextUtils.join(",", items));
            }
        } else if (value instanceof Map) {
            values.add(Dalrador.mGson.toJson(value));
        } else {
            values.add(String.valueOf(value));
        }
        return values;
    }

    //-----------------------------------

    // Cancel

    /**
     * Cancels the queued and running requests made with the given tag. Their handlers get
     * onFailure and onFailureCompletion.
     */
    public static void cancelRequest(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    //-----------------------------------

    // Building and sending

    /**
     * Finishes a request for the API: the URL is pointed at the configured API server and the
     * session's bearer token is added.
     */
    public static okhttp3.Request getBaseRequest(Context context, okhttp3.Request.Builder builder) {
        okhttp3.Request request = builder.build();
        okhttp3.Request.Builder newBuilder = request.newBuilder();
        HttpUrl url = HttpUrl.parse(resolveUrl(request.url().toString()));
        if (url != null) {
            newBuilder.url(url);
        }
        String token = getAccessToken(context);
        if (token != null && !token.isEmpty()) {
            newBuilder.header("Authorization", "Bearer " + token);
        }
        return newBuilder.build();
    }

    private static void send(final Context context, okhttp3.Request.Builder builder, boolean useMembership, Object tag,
                             final CustomHttpResponseHandler responseHandler) {
        if (useMembership) {
            int membershipId = Dalrador.getMembershipId();
            int communityId = Dalrador.getCommunityId();
            if (membershipId != -1) {
                builder.header(HEADER_MEMBERSHIP_ID, String.valueOf(membershipId));
            }
            if (communityId != -1) {
                builder.header(HEADER_COMMUNITY_ID, String.valueOf(communityId));
            }
        }
        if (tag != null) {
            builder.tag(tag);
        }
        final okhttp3.Request request = getBaseRequest(context, builder);
        final String url = request.url().toString();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DLog.e("Request to " + url + " failed: " + e.getMessage());
                deliverFailure(context, 0, null, url, responseHandler);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final Headers headers = response.headers();
                String body = null;
                try {
                    if (response.body() != null) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    DLog.e("Reading the response of " + url + " failed: " + e.getMessage());
                    deliverFailure(context, 0, null, url, responseHandler);
                    return;
                } finally {
                    response.close();
                }
                final String responseBody = body;
                final boolean successful = code >= 200 && code < 300;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (responseHandler == null) {
                            return;
                        }
                        if (successful) {
                            responseHandler.onBaseSuccess(context, code, headers, responseBody, url);
                        } else {
                            responseHandler.onBaseFailure(context, code, headers, responseBody, url);
                        }
                    }
                });
            }
        });
    }

    private static void deliverFailure(final Context context, final int statusCode, final String body, final String url,
                                       final CustomHttpResponseHandler responseHandler) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (responseHandler != null) {
                    responseHandler.onBaseFailure(context, statusCode, Headers.of(), body, url);
                }
            }
        });
    }

    /**
     * Makes a relative path absolute against the API base URL, then applies the
     * {@code dalrador.api.url} override to any http(s) URL, keeping its path and query.
     */
    public static String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
        }
        String apiUrl = System.getProperty(API_URL_PROPERTY);
        if (apiUrl == null || apiUrl.isEmpty()) {
            return url;
        }
        HttpUrl original = HttpUrl.parse(url);
        HttpUrl api = HttpUrl.parse(apiUrl);
        if (original == null || api == null) {
            return url;
        }
        return original.newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build().toString();
    }

    //-----------------------------------

    // Session token

    /**
     * The stored access token, read once from the secure preferences.
     */
    public static synchronized String getAccessToken(Context context) {
        if (!mAccessTokenLoaded && context != null) {
            mAccessToken = new SecurePreferences(context.getApplicationContext()).getString("access_token", null);
            mAccessTokenLoaded = true;
        }
        return mAccessToken;
    }

    /**
     * Sets the token sent with later requests; null stops sending one.
     */
    public static synchronized void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        mAccessTokenLoaded = true;
    }
}
