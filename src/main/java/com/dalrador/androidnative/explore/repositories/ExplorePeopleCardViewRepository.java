/*
 * Process-wide holder that sends follow and unfollow requests through Request.post using the most
 * recently supplied Application. getInstance must run before follow or unfollow so that
 * mApplication is set.
 */
package com.dalrador.androidnative.explore.repositories;

import android.app.Application;

import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.Map;

public class ExplorePeopleCardViewRepository {
    private static ExplorePeopleCardViewRepository mInstance;
    private static Application mApplication;

    /**
     * Creates the instance only once, but replaces the stored Application on every call.
     */
    public static ExplorePeopleCardViewRepository getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new ExplorePeopleCardViewRepository();
        }
        mApplication = application;
        return mInstance;
    }

    /**
     * Posts params to the given endpoint; the caller's handler receives the response.
     */
    public void follow(String endpoint, Map<String, Object> params, CustomHttpResponseHandler responseHandler) {
        Request.post(mApplication, endpoint, params, responseHandler);
    }

    /**
     * Also issues a POST; which action happens depends only on the endpoint the caller builds.
     */
    public void unfollow(String endpoint, Map<String, Object> params, CustomHttpResponseHandler responseHandler) {
        Request.post(mApplication, endpoint, params, responseHandler);
    }
}
