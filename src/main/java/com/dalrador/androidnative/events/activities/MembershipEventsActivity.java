/*
 * Lists the events of one membership in a paged recycler. getData requests the member-events
 * endpoint, and renderData appends each page to mDataset, the list the
 * MembershipEventsRecyclerAdapter wraps. onNextPage and refresh start further loads. Three local
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, decode event JSON
 * from the "data" extra; updates and deletions are patched into the list in place. Request
 * parameters, finishRenderData and the failure helpers are inherited from
 * RecyclerDalradorActivity.
 */
package com.dalrador.androidnative.events.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.responses.EventsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.events.adapters.MembershipEventsRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class MembershipEventsActivity extends RecyclerDalradorActivity {
    private BroadcastReceiver mEventCreatedReceiver;
    private BroadcastReceiver mEventUpdateReceiver;
    private BroadcastReceiver mEventDeletedReceiver;
    private ArrayList<Event> mDataset;
    /**
     * Page size, copied into the inherited mLoadLimit in onCreate.
     */
    final private int LOAD_LIMIT = 20;
    /**
     * Stays 0 when the intent has no "id" extra, and that value then goes into the endpoint.
     */
    private int mMembershipId; // Current membership

    public static Intent newIntent(Context packageContext, int membershipId) {
        Intent intent = new Intent(packageContext, MembershipEventsActivity.class);
        intent.putExtra("id", membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_events);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_membership_events);
        setSupportActionBar(mToolbar);

        if (getIntent().hasExtra("id")) {
            // The -1 default is never used, because hasExtra has already confirmed the extra
            // exists.
            mMembershipId = getIntent().getIntExtra("id", -1);
        }

        // Initialize the dataset model object.
        mDataset = new ArrayList<Event>();
        // Initialize the adapter
        mAdapter = new MembershipEventsRecyclerAdapter(mDataset);
        // Initialize the loading variable check
        mLoadLimit = LOAD_LIMIT;

        // initViews assigns mRecyclerLayout before anything else runs, because the success path of
        // getData calls hideLoader on it.
        initViews();
        finishViewInit();

        // Register the create event receiver
        mEventCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event is decoded from the "data" extra the same way in all three receivers.
                Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);

                handleEventCreated(event);
            }
        };

        // The two string pieces join into the action "com.dalrador.event.created".
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mEventCreatedReceiver, new IntentFilter("com.dalrador.event" +
                        ".created"));

        // Register the update event receiver
        mEventUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);

                handleEventUpdated(event);
            }
        };

        // Paired with the receiver above, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mEventUpdateReceiver, new IntentFilter("com.dalrador.event" +
                        ".updated"));

        // Register the delete event receiver
        mEventDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);

                // Only the id of the decoded event is used to find the row to delete.
                handleEventDeleted(event.id);
            }
        };

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mEventDeletedReceiver, new IntentFilter("com.dalrador.event" +
                        ".deleted"));

        // Loads the first page once the receivers are in place.
        getData();
    }

    public void initViews() {
        mRecyclerLayout =
                (RecyclerLayout) findViewById(R.id.membership_events_recycler_layout);
        mRecyclerLayout.getRecyclerView()
                .setBackgroundColor(ResourcesCompat.getColor(getResources(),
                        R.color.white, null));
    }

    @Override
    public void getData() {
        // The superclass step runs before the request is built.
        super.getData();

        Map<String, Object> optionalParams = getBaseRequestParams();

        // The endpoint is built from mMembershipId, which was set from the intent above.
        final String endpoint = Endpoints.getMemberEvents(mMembershipId);

        Request.get(this, endpoint, optionalParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                EventsResponse eventsResponse = Dalrador.mGson.fromJson(response, EventsResponse.class);

                // Rows are appended before the loader is hidden.
                renderData(eventsResponse);

                mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                String errorMessage = getResources().getString(R.string
                        .events__event_list__get_events_error_message);
                // The endpoint, status, response body and a localized message are passed on to the
                // inherited failure handling.
                onGetDataFailure(endpoint, statusCode, response, errorMessage);
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    protected void renderData(EventsResponse response) {
        // A null or empty data array adds nothing and sends no notification, but finishRenderData
        // still runs, for example on an empty last page.
        if (response.data != null && response.data.length != 0) {
            // Add all the event responses to the data set.
            Collections.addAll(mDataset, response.data);
            // Notify the RecyclerView.Adapter that we changed the underlying data
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    private void handleEventCreated(Event event) {

    }

    private void handleEventUpdated(Event event) {
        // numEvents is read once; returning right after the change keeps that cached size valid.
        // With ids [5, 9, 12], an update for id 12 replaces index 2 and calls
        // notifyItemChanged(2).
        for (int ii = 0, numEvents = mDataset.size(); ii < numEvents; ii++) {
            if (mDataset.get(ii).id == event.id) {
                mDataset.set(ii, event);
                mAdapter.notifyItemChanged(ii);
                return;
            }
        }
    }

    private void handleEventDeleted(int eventId) {
        // Only the first match is removed. With ids [5, 9, 12], deleting 9 removes index 1 and
        // calls notifyItemRemoved(1), leaving [5, 12]; the return stops the loop before the stale
        // numEvents could run past the shortened list.
        for (int ii = 0, numEvents = mDataset.size(); ii < numEvents; ii++) {
            if (mDataset.get(ii).id == eventId) {
                mDataset.remove(ii);
                mAdapter.notifyItemRemoved(ii);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // All three receivers are unregistered before super.onDestroy, which the registrations in
        // onCreate require.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(mEventCreatedReceiver);
        broadcastManager.unregisterReceiver(mEventUpdateReceiver);
        broadcastManager.unregisterReceiver(mEventDeletedReceiver);

        super.onDestroy();
    }

    @Override
    public void onNextPage() {
        // mDataset is not cleared here, so the next page is appended after the rows already shown.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clear the dataset
        mDataset.clear();
        // The adapter is told at once that the list is empty, so old rows disappear before the
        // reload below fills the list from the start.
        mAdapter.notifyDataSetChanged();

        // Get the data again
        getData();
    }
}
