/*
 * Posts one statistic, naming the content type, the action and the content id, to a fixed stats
 * endpoint; the response is ignored and failures are only logged.
 */
package com.dalrador.androidnative.core.util;

import android.content.Context;

import com.dalrador.androidnative.core.enums.StatActionTypes;
import com.dalrador.androidnative.core.enums.StatContentTypes;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Records content statistics, such as a member opening an event or a stream.
 */
public class StatUtils {

    private static final String STATS_ENDPOINT = "https://mobileapi.app.example/v3.1.0/stats/create/";

    private StatUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * @param groupId the content's group, or -1 for community content.
     */
    public static void trackStat(Context context, StatContentTypes contentType, StatActionTypes action, int contentId, int groupId) {
        Map<String, Object> params = new HashMap<>();
        // contentType and action must not be null, since toString is called on each; their string
        // forms are the values sent.
        params.put("content_type", contentType.toString());
        params.put("action", action.toString());
        params.put("content_id", contentId);
        // -1 marks community content and leaves group_id out; e.g. groupId 5 sends group_id=5,
        // while groupId -1 sends no group_id.
        if (groupId != -1) {
            params.put("group_id", groupId);
        }
        Request.post(context, STATS_ENDPOINT, params, new CustomHttpResponseHandler() {
            // Success needs no handling: the call is fire and forget.
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("Tracking a stat failed with status " + statusCode + ": " + response);
            }

            @Override
            protected void onFailureCompletion() {
            }
        });
    }
}
