/*
 * Fetches a group's upcoming events through ClubSupportersRepository and exposes them as a
 * LiveData list for UpcomingEventsView. The view calls init with the repository and a loader
 * callback, sets the group id, then calls getData. The loader is shown before the request and
 * hidden after it succeeds or fails. A successful response is parsed with Gson, trimmed, and
 * replaces the dataset only when it contains events.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.responses.EventsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Loads a group's upcoming events and publishes at most the load limit of them through the dataset.
 */
public class UpcomingEventsViewViewModel extends ViewModel {
    private final static String TAG = UpcomingEventsViewViewModel.class.getSimpleName();
    /**
     * Five events per request and per published list, unless setLoadLimit changes it.
     */
    private final static int LOAD_LIMIT = 5;

    private ClubSupportersRepository mRepo;
    private ViewCallback mViewCallback;

    /** The Group ID we're getting events from */
    private int mGroupId = -1;
    /** The offset page we're currently loading events from (since we're using offset
     * pagination)
     */
    private int mCurrentPage = 1;
    /** The maximum number of events we're going to load per request */
    private int mLoadLimit = LOAD_LIMIT;

    /**
     * Starts as an empty list, so an observer gets that list before any fetch and can show its
     * empty state.
     */
    private MutableLiveData<ArrayList<Event>> mDataset = new MutableLiveData<>(new ArrayList<>());


    //region Getters

    public LiveData<ArrayList<Event>> getDataset() { return mDataset; }

    // endregion


    // region Initialisation

    public void init(ClubSupportersRepository repo,
                     ViewCallback viewCallback) {
        // The callback is replaced on every call, while the repository is kept from the first
        // call.
        mViewCallback = viewCallback;
        if (mRepo != null) return;
        mRepo = repo;
    }

    // endregion


    // region Process Data Methods

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * Built fresh on each call, so with the defaults the request carries limit 5 and page 1.
     */
    private Map<String, Object> getBaseRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", mLoadLimit);
        params.put("page", mCurrentPage);
        return params;
    }

    public void getData() {
        // The group id defaults to -1, so setGroupId and init must both come before getData or the
        // call does nothing.
        if (mGroupId == -1 || mViewCallback == null) return;

        mViewCallback.showLoader();

        Map<String, Object> params = getBaseRequestParams();
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                EventsResponse apiResponse = Dalrador.mGson.fromJson(response, EventsResponse.class);
                // renderData also hides the loader, which ends the success path.
                renderData(apiResponse);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // A failed request leaves the dataset unchanged. The error body is logged and
                // reported under server_error.
                DLog.e("There was an error retrieving the supporters club events: "+response);
                HashMap<String, String> errObj = new HashMap<String, String>();
                errObj.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the supporters club events"), errObj);
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the loader on the failure path.
                mViewCallback.hideLoader();
            }
        };

        mRepo.getGroupEvents(mGroupId, params, responseHandler);
    }

    private void renderData(EventsResponse apiResponse) {
        Log.v(TAG, "renderData:"+ apiResponse);
        // For eight returned events and a limit of 5, copyOfRange keeps indices 0 to 4; for three
        // events, all three are kept. An empty or missing array keeps the previous list.
        if (apiResponse.data != null && apiResponse.data.length != 0) {
            // The cap uses mLoadLimit, the limit sent with the request.
            mDataset.setValue(new ArrayList<>(Arrays.asList(Arrays.copyOfRange(apiResponse.data, 0, Math.min(apiResponse.data.length, mLoadLimit)))));
        }
        mViewCallback.hideLoader();
    }

    //endregion


    //region Setters and Getters

    public int getLoadLimit() { return mLoadLimit; }

    /**
     * Returns this for chaining. The new limit is used both as the next request's limit and as the
     * cap in renderData.
     */
    public UpcomingEventsViewViewModel setLoadLimit(int limit) {
        mLoadLimit = limit;
        return this;
    }
    //endregion


    // region Inner Classes

    public interface ViewCallback {
        void showLoader();
        void hideLoader();
    }

    // endregion
}
