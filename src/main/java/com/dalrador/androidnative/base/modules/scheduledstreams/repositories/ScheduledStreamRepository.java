/*
 * Issues the server requests for scheduled streams through the helpers inherited from
 * BaseRepository, and exists as a single shared instance. Each getInstance call also replaces the
 * shared context. The list methods start from getBaseRequestParams(offset, limit) and add a
 * "filters" list of "scheduled" plus one scope word. They send it as a GET to the community or
 * group streams endpoint. The availability checks POST the caller's parameters unchanged, and
 * every reply goes to the caller's CustomHttpResponseHandler.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.repositories;

import android.app.Application;
import android.content.Context;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.repositories.BaseRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScheduledStreamRepository extends  BaseRepository {

    /**
     * Created on the first getInstance call of either form and returned by every later call.
     */
    private static ScheduledStreamRepository mInstance;

    private ScheduledStreamRepository() {
    }

    public static ScheduledStreamRepository getInstance() {
        if (mInstance == null) {
            mInstance = new ScheduledStreamRepository();
        }
        // Runs on every call, not only the first, so the application context replaces whatever an
        // earlier getInstance(Context) call stored.
        mContext = (Application) Dalrador.getAppContext();

        return mInstance;
    }

    public static ScheduledStreamRepository getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ScheduledStreamRepository();
        }

        // Also runs on every call, so the most recent caller's context is the one later requests
        // use.
        mContext = context;

        return mInstance;
    }

    // COMMUNITY STREAMS

    public void getPersonalStreams(CustomHttpResponseHandler responseHandler, int offset, int limit) {
        Map<String, Object> parameters = getBaseRequestParams(offset, limit);

        ArrayList<String> filters = new ArrayList<>();
        filters.add("scheduled");
        filters.add("personal");

        parameters.put("filters", filters);

        // Personal and community lists hit the same endpoint; only the second filter value,
        // "personal" or "community", tells them apart.
        requestGet(Endpoints.getCommunityStreams(), parameters, responseHandler);
    }

    public void getCommunityStreams(CustomHttpResponseHandler responseHandler, int offset, int limit) {
        Map<String, Object> parameters = getBaseRequestParams(offset, limit);

        ArrayList<String> filters = new ArrayList<>();
        filters.add("scheduled");
        filters.add("community");

        parameters.put("filters", filters);

        requestGet(Endpoints.getCommunityStreams(), parameters, responseHandler);
    }

    /**
     * The caller builds the whole request body; nothing is added here.
     */
    public void checkPersonalTimeAvailability(HashMap<String, Object> params, CustomHttpResponseHandler responseHandler) {
        requestPost(Endpoints.postPersonalCheckTimeAvailability(), params, responseHandler);
    }

    public void checkCommunityTimeAvailability(HashMap<String, Object> params, CustomHttpResponseHandler responseHandler) {
        requestPost(Endpoints.postCommunityCheckTimeAvailability(), params, responseHandler);
    }

    // GROUP STREAMS

    public void checkGroupTimeAvailability(int groupId, HashMap<String, Object> params, CustomHttpResponseHandler responseHandler) {
        requestPost(Endpoints.postGroupCheckTimeAvailability(groupId), params, responseHandler);
    }

    public void getGroupStreams(CustomHttpResponseHandler responseHandler, int groupId, int offset, int limit) {
        Map<String, Object> parameters = getBaseRequestParams(offset, limit);

        ArrayList<String> filters = new ArrayList<>();
        filters.add("scheduled");
        filters.add("group");

        parameters.put("filters", filters);

        // Group and personal lists within a group share this endpoint; the scope filter ("group"
        // or "personal") selects which streams come back.
        requestGet(Endpoints.getGroupStreams(groupId), parameters, responseHandler);
    }

    public void getGroupPersonalStreams(CustomHttpResponseHandler responseHandler, int groupId, int offset, int limit) {
        Map<String, Object> parameters = getBaseRequestParams(offset, limit);

        ArrayList<String> filters = new ArrayList<>();
        filters.add("scheduled");
        filters.add("personal");

        parameters.put("filters", filters);

        requestGet(Endpoints.getGroupStreams(groupId), parameters, responseHandler);
    }

}
