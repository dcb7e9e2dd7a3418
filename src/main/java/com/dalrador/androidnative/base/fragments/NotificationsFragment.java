/*
 * Shows a paged list of notifications in a recycler. The list covers the whole account, or a
 * single group when setGroup supplied one before loading. initialize triggers the first getData,
 * and each response is parsed with Gson and appended by renderData. When page 1 renders, a
 * separate request marks all notifications as read. onNextPage fetches further pages through the
 * same getData. refresh empties mDataset and reloads, postponing itself while a load is in flight.
 * The options menu offers notification settings, which are hidden for anonymous users.
 */
package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.NotificationSettingsActivity;
import com.dalrador.androidnative.base.adapters.NotificationsListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.NotificationsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationsFragment extends RecyclerDalradorFragment {

    /**
     * The list handed to the adapter in onCreate. renderData appends to it and refresh clears it,
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Notification> mDataset;
    /**
     * Page size, copied into mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * Null means account-wide notifications; when set, requests go to the group endpoint instead.
     */
    private Group mGroup;

    public NotificationsFragment() {}

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mDataset = new ArrayList<>();
        mAdapter = new NotificationsListRecyclerAdapter(mDataset);
        // Set in onCreate, so the page size is in place before the first getData call.
        mLoadLimit = LOAD_LIMIT;
    }

    //*********************************************************************************************
    //Public methods
    @Override
    public void initialize() {
        // The guard makes repeated initialize calls load only once; later loads go through
        // onNextPage or refresh.
        if(!mIsInitialized){
            mIsInitialized = true;

            getData();
        }
    }

    //***********************************************************************************
    //Activity callback methods/lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        mRecyclerLayout = v.findViewById(R.id.notifications_recycler_layout);

        finishViewInit();

        return v;
    }

    //*********************************************************************************************
    //CRUD Action Methods
    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> requestParams = getBaseRequestParams();

        // Final so the failure callback can pass the same endpoint to onGetDataFailure.
        final String endpoint;

        if(mGroup != null){
            // The group endpoint is a format string filled with the group's id, so the request URL
            // changes per group.
            endpoint = String.format(getResources().getString(R.string.get_group_notifications), mGroup.id);
        } else {
            endpoint = getResources().getString(R.string.get_notifications);
        }

        Request.get(getContext(), endpoint, requestParams, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                NotificationsResponse notificationsResponse = Dalrador.mGson.fromJson(responseBody, NotificationsResponse.class);
                renderData(notificationsResponse);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                // The reply can arrive after the fragment has detached, and getResources would
                // then throw, so the error path is skipped.
                if(getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, responseBody, getResources().getString(R.string.get_notifications_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    protected void renderData(NotificationsResponse notificationsResponse) {
        // A null, data-less or empty response appends nothing and does not mark anything as read,
        // but it still reaches finishRenderData.
        if(notificationsResponse != null
                && notificationsResponse.data != null
                && notificationsResponse.data.length != 0){

            for(int i = 0, count = notificationsResponse.data.length; i < count; i++){
                Notification notification = notificationsResponse.data[i];
                // Null entries inside the array are dropped instead of being passed to the
                // adapter.
                if(notification != null){
                    mDataset.add(notification);
                }
            }

            mAdapter.notifyDataSetChanged();

            // Only the first page triggers the read request, so loading later pages sends no extra
            // requests.
            if(mCurrentPage == 1){
                markNotificationsAsRead();
            }
        }

        finishRenderData(notificationsResponse);
    }

    /**
     * Sends since=all as the only parameter. Success is ignored. On failure the error and the
     * server body are logged, and the error is reported with the body attached as server_error.
     * Nothing is retried, and the list is not changed either way.
     */
    private void markNotificationsAsRead() {
        // Returns early if the fragment has already detached, since the request needs a context.
        if(getContext() == null){ return; }

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("since", "all");

        Request.post(getContext(), "https://mobileapi.service.example/v3.1.0/account/memberships/notifications/read/", requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {

            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error marking the notifications as read");
                DLog.e(responseBody);
                Map<String, String> extraData = new HashMap<>();
                extraData.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error marking the notifications as read"), extraData);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    //*********************************************************************************************
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_notifications_fragment, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Anonymous users have no notification settings, so the item is hidden on each menu
        // preparation.
        if(Dalrador.isUserAnonymous()){
            menu.findItem(R.id.action_open_notification_settings).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null){
            int id = item.getItemId();

            if(id == R.id.action_open_notification_settings){
                openNotificationSettings();
            }
        }
        // super is called even after the settings item is handled, so the method returns the base
        // class's result, not true.
        return super.onOptionsItemSelected(item);
    }

    private void openNotificationSettings(){
        startActivity(NotificationSettingsActivity.newIntent(getContext()));
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // If a load is already running, the list isn't cleared yet. refresh() is retried 100
        // ms later on this thread's looper instead.
        mRecyclerLayout.showLoader();
        if(!mRecyclerLayout.isLoadingData()){
            super.refresh();
            // The list is emptied and the adapter notified before reloading, so rows of the new
            // first page are not appended after the old ones.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }
    }

    public boolean isScrolledToTop() {
        // Any offset of zero or below counts as the top.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        // Animates to the first item rather than jumping to it.
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }

    //*********************************************************************************************
    //Helper Methods
    public void setGroup(Group group) {
        // Read by each getData call, so it must be set before initialize to make the first page
        // group-specific.
        mGroup = group;
    }


    @Override
    public int getTitle() {
        // Returns a string resource id for the tab title.
        return R.string.home_tab_notifications;
    }
}
