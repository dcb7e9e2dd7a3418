/*
 * Fetches a group's announcements from ClubSupportersRepository and publishes them as a LiveData
 * list for a view to observe. A view calls init with the repository and a loader callback, sets
 * the group, then calls getData. The request carries the load limit and page as parameters, and
 * the callback shows the loader before the request and hides it after success or failure.
 * Successful responses are parsed with Gson and, when non-empty, replace the whole dataset.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.models.responses.AnnouncementsResponse;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class AnnouncementsViewViewModel extends ViewModel {
    private final static String TAG = AnnouncementsViewViewModel.class.getSimpleName();
    /**
     * Default of three announcements per request, which setLoadLimit can override before the next
     * getData.
     */
    private final static int LOAD_LIMIT = 3;

    private ClubSupportersRepository mRepo;
    private ViewCallback mViewCallback;

    /** The Group ID we're getting announcements from */
    private int mGroupId = -1;
    /** The offset page we're currently loading announcements from (since we're using offset
     * pagination)
     */
    private int mCurrentPage = 1;
    /** The maximum number of announcements we're going to load per request */
    private int mLoadLimit = LOAD_LIMIT;

    /**
     * Starts as an empty list rather than null, so observers receive a list on first delivery.
     */
    private MutableLiveData<ArrayList<Announcement>> mDataset = new MutableLiveData<>(new ArrayList<>());


    //region Getters

    public LiveData<ArrayList<Announcement>> getDataset() { return mDataset; }

    // endregion


    // region Initialisation

    public void init(ClubSupportersRepository repo,
                     ViewCallback viewCallback) {
        // The callback is replaced on every call, but the repository is kept from the first call,
        // so a later init with another repository only swaps the callback.
        mViewCallback = viewCallback;
        if (mRepo != null) return;
        mRepo = repo;
    }

    // endregion


    // region Process Data Methods

    public void setGroup(int groupId) {
        mGroupId = groupId;
    }

    /**
     * Built fresh on each call, so a limit changed through setLoadLimit applies to the next
     * request. With the defaults this gives limit 3 and page 1.
     */
    private Map<String, Object> getBaseRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", mLoadLimit);
        params.put("page", mCurrentPage);
        return params;
    }

    public void getData() {
        Log.d(TAG, "getData:");
        // Without a group id (still -1) or a callback, there is nothing to request and no loader
        // to manage, so the call does nothing.
        if (mGroupId == -1 || mViewCallback == null) return;

        mViewCallback.showLoader();

        Map<String, Object> params = getBaseRequestParams();
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                Log.d(TAG, "onSuccess:");
                AnnouncementsResponse apiResponse = Dalrador.mGson.fromJson(response, AnnouncementsResponse.class);
                if(apiResponse.data != null) {
                    Log.d(TAG, "onSuccess: length:"+apiResponse.data.length);
                }
                renderData(apiResponse);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // A failed request leaves the dataset as it was. The error body is logged and
                // reported with it attached under server_error.
                DLog.e("There was an error retrieving the supporters club announcements: "+response);
                HashMap<String, String> errObj = new HashMap<String, String>();
                errObj.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the supporters club announcements"), errObj);
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the loader on the failure path, while on success renderData hides it.
                mViewCallback.hideLoader();
            }
        };

        mRepo.getGroupAnnouncements(mGroupId, params, responseHandler);
    }

    private void renderData(AnnouncementsResponse apiResponse) {
        Log.v(TAG, "renderData:"+apiResponse);
        // An empty or missing array does not clear the previous list, so the view keeps the last
        // announcements it received. Unlike the events view model, the list is published as
        // received with no cap applied here.
        if (apiResponse.data != null && apiResponse.data.length != 0) {
            mDataset.setValue(new ArrayList<>(Arrays.asList(apiResponse.data)));
        }
        mViewCallback.hideLoader();
    }

    //endregion


    //region Setters and Getters

    public int getLoadLimit() { return mLoadLimit; }

    /**
     * Returns this so the call can be chained, and the new limit is used by the next getData.
     */
    public AnnouncementsViewViewModel setLoadLimit(int limit) {
        mLoadLimit = limit;
        return this;
    }
    //endregion

    // region Inner Classes

    public interface ViewCallback {
        void showAnnouncementsRow();
        void hideAnnouncementsRow();
        void showLoader();
        void hideLoader();
    }

    // endregion
}
