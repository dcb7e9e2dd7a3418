package com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories;

import android.app.Application;
import android.text.format.DateUtils;
import android.util.Log;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.Date;
import java.util.Map;

/**
 * One shared instance per process. Every request is sent with the application context captured in
 * getInstance.
 */
public class ClubSupportersRepository {
    public static final String TAG = ClubSupportersRepository.class.getSimpleName();

    private static ClubSupportersRepository mInstance;
    private static Application mApplication;

    private ClubSupportersRepository() {}

    public static ClubSupportersRepository getInstance() {
        if (mInstance == null) {
            mInstance = new ClubSupportersRepository();
        }
        // Reassigned on every call, not only when the instance is created. mApplication is set
        // only once getInstance has run.
        mApplication = (Application) Dalrador.getAppContext();
        return mInstance;
    }

    private void requestPost(final String URL, final Map<String, Object> params, final CustomHttpResponseHandler responseHandler) {
        Request.post(mApplication, URL, params, responseHandler);
    }

    private void requestGet(final String URL, final Map<String, Object> params, final CustomHttpResponseHandler responseHandler) {
        Request.get(mApplication, URL, params, responseHandler);
    }


    /**
     * This method retrieves the locations of the given group.
     */
    public void getGroupLocations(int groupId, final Map<String, Object> params, final CustomHttpResponseHandler responseHandler) {
        // A null handler or a groupId of -1 returns at once without calling the handler, so the
        // caller gets neither success nor failure. The same guard applies to the group methods
        // below.
        if (responseHandler == null || groupId == -1) return;
        String url = Endpoints.getGroupLocations(groupId);
        requestGet(url, params, responseHandler);
    }

    /**
     * This method retrieves a group's details.
     *
     * @param groupId group's unique Id
     */
    public void getGroupDetails(int groupId, final Map<String, Object> params, final CustomHttpResponseHandler responseHandler) {
        if (responseHandler == null || groupId == -1) return;
        String url = Endpoints.getGroupDetails(groupId);
        requestGet(url, params, responseHandler);
    }

    /**
     * This method retrieves a list of the members of the given group.
     *
     * @param groupId group's unique ID
     */
    public void getGroupMembers(int groupId, final Map<String, Object> params, final CustomHttpResponseHandler responseHandler) {
        if (responseHandler == null || groupId == -1) return;
        String url = Endpoints.getGroupMembers(groupId);
        requestGet(url, params, responseHandler);
    }

    /**
     * This method retrieves the announcements of a given group through its ID.
     */
    public void getGroupAnnouncements(int groupId, final Map<String, Object> params, final CustomHttpResponseHandler responseHandler) {
        if (responseHandler == null || groupId == -1) return;
        String url = Endpoints.getGroupAnnouncements(groupId);
        // Calls Request.get directly, which has the same effect as requestGet.
        Request.get(mApplication, url, params, responseHandler);
    }

    /**
     * This method retrieves the group's events
     */
    public void getGroupEvents(int groupId, final Map<String, Object> params, final CustomHttpResponseHandler responseHandler) {
        if (responseHandler == null || groupId == -1) return;
        String url = Endpoints.getGroupEvents(groupId);
        Request.get(mApplication, url, params, responseHandler);
    }


    /**
     * This method retrieves a localized string of the date and time from an epoch timestamp,
     * with abbreviated month and the year shown.
     */
    public String getDateStringLocalized(long timestamp) {
        // The timestamp is in seconds, as announcements carry it. The flags give date, time, year
        // and an abbreviated month name, in the application context's locale.
        Log.d(TAG, "getDateStringLocalized: "+timestamp);
        Date date = new Date(timestamp * 1000);
        return DateUtils.formatDateTime(
                mApplication,
                date.getTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

}
