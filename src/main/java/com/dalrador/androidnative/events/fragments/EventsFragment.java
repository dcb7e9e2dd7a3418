/*
 * Shows a paged list of events, either for one group (when setGroup was called before loading) or
 * for the whole community, and keeps that list in step with local broadcasts. onCreate builds the
 * list and adapter and registers three LocalBroadcastManager receivers, which onDestroy removes
 * again. initialize runs once: it checks that the membership's community has the events feature,
 * then either shows a disabled message or calls getData. getData sends a GET request, and
 * renderData appends the parsed reply to the list. onNextPage repeats the request for further
 * pages, and refresh clears the list before loading again.
 */
package com.dalrador.androidnative.events.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.responses.EventsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.events.adapters.EventsListRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Fragment for displaying the events list
 */
public class EventsFragment extends RecyclerDalradorFragment implements Callbacks.BackStackUtils {

    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * When set, getData asks for this group's events; when null, it asks for community-wide
     * events.
     */
    private Group mGroup;

    private BroadcastReceiver mEventCreatedReceiver;
    private BroadcastReceiver mEventUpdateReceiver;
    private BroadcastReceiver mEventDeletedReceiver;

    /**
     * Backing list shared with the adapter; every change to it is followed by an adapter notify
     * call so the recycler view matches the data.
     */
    private ArrayList<Event> mDataset;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mDataset = new ArrayList<>();
        mAdapter = new EventsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        // Receivers are registered only when a context is attached; onDestroy checks each field
        // for null before unregistering, so registration and removal stay paired.
        if (getContext() != null) {
            mEventCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast carries the event as JSON in the "data" extra, which is parsed
                    // with the shared Gson instance.
                    Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);
                    handleEventCreated(event);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mEventCreatedReceiver, new IntentFilter("com.dalrador.event.created"));

            mEventUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);
                    handleEventUpdated(event);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mEventUpdateReceiver, new IntentFilter("com.dalrador.event.updated"));

            mEventDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);
                    // Only the id of the deleted event is used to find the row.
                    handleEventDeleted(event.id);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mEventDeletedReceiver, new IntentFilter("com.dalrador.event.deleted"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.events_recycler_layout);

        if (getContext() != null) {
            Drawable dividerDrawable = ContextCompat.getDrawable(
                    getContext(), R.drawable.event_recycler_view_divider);

            // The divider is added only when both the context and the drawable are available;
            // otherwise the list shows without separators.
            if (dividerDrawable != null) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                        getContext(), DividerItemDecoration.VERTICAL);

                dividerItemDecoration.setDrawable(dividerDrawable);
                mRecyclerLayout.getRecyclerView().addItemDecoration(dividerItemDecoration);
            }
        }

        finishViewInit();

        return view;
    }

    @Override
    public void initialize() {
        // mIsInitialized makes this body run once per instance, so repeated calls do not send
        // duplicate first requests.
        if (!mIsInitialized) {
            mIsInitialized = true;

            DalradorMembership membership = Dalrador.getMembership();
            // A missing membership or community, a community without the events feature, or a
            // detached fragment each lead to the disabled view instead of a request.
            if (membership == null || membership.community == null ||
                    !membership.community.hasFeature(FeatureTypes.EVENTS) ||
                    getContext() == null) {

                setFeatureEnabled(false);

                mRecyclerLayout.getNoContentView().setData(
                        getString(R.string.events__event_list__feature_disabled_title),
                        getString(R.string.common__feature_disabled_message),
                        null
                );
            } else {
                getData();
            }
        }
    }

    @Override
    public int getTitle() {
        return R.string.events__event_list__title;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getContext() != null) {
            if (mEventCreatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventCreatedReceiver);
            }

            if (mEventUpdateReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventUpdateReceiver);
            }

            if (mEventDeletedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventDeletedReceiver);
            }
        }
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        String endpoint;
        // Group events use the endpoint built by Endpoints; otherwise the community calendar
        // endpoint is used, with filter=community added to the base params.
        if (mGroup != null) {
            endpoint = Endpoints.getGroupEvents(mGroup.id);
        } else {
            endpoint = "https://mobileapi.example/v3.1.0/calendar/events/";
            params.put("filter", "community");
        }

        // Copied into a final local so the anonymous handler can pass the endpoint to
        // onGetDataFailure.
        final String finalEndpoint = endpoint;

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String serverResponse) {
                EventsResponse eventsResponse = Dalrador.mGson.fromJson(serverResponse, EventsResponse.class);
                renderData(eventsResponse);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String serverResponse) {
                // A failure that arrives once the fragment has left its activity is dropped.
                if (getContext() == null) {
                    return;
                }
                onGetDataFailure(
                        finalEndpoint,
                        statusCode,
                        serverResponse,
                        getResources().getString(R.string.events__event_list__get_events_error_message));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    protected void renderData(EventsResponse eventsResponse) {
        // A null or empty data array adds nothing, but finishRenderData still runs for that reply.
        if (eventsResponse.data != null && eventsResponse.data.length != 0) {
            Collections.addAll(mDataset, eventsResponse.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(eventsResponse);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // The loader is shown first in both branches.
        mRecyclerLayout.showLoader();

        // While a load is in progress, refresh retries itself every 100 ms through a new Handler
        // until the layout is idle, so a running request does not append to a list that was just
        // cleared.
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            mDataset.clear();
            mAdapter.notifyDataSetChanged();

            getData();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run () {
                    refresh();
                }
            }, 100);
        }
    }

    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        // Back closes the activity only when the list is scrolled to the top (offset 0 or less).
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldCloseActivityOnBackPressed) {
        // Not used
    }

    @Override
    public void handleBackButtonPressed() {
        // When the list is at the top and the activity implements BackStackUtils, the activity's
        // flag is set and its back press is run; otherwise nothing happens here.
        if (shouldCloseActivityOnBackPressed() && getActivity() instanceof Callbacks.BackStackUtils) {
            ((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
            getActivity().onBackPressed();
        }
    }

    private void handleEventCreated(Event event) {
    }

    private void handleEventUpdated(Event event) {
        // Replaces the first item whose id matches and refreshes only that row; an event not in
        // the list is ignored.
        for (int i = 0, n = mDataset.size(); i < n; i++) {
            if (mDataset.get(i).id == event.id) {
                mDataset.set(i, event);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes the first matching item and shows the empty view if it was the last one. For
     * example, with ids [4, 9], deleting 9 removes index 1 and leaves one row.
     */
    private void handleEventDeleted(int eventId) {
        for (int i = 0, n = mDataset.size(); i < n; i++) {
            if (mDataset.get(i).id == eventId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                if (mAdapter.getItemCount() == 0) {
                    mRecyclerLayout.showNoContentView();
                }

                break;
            }
        }
    }

    /**
     * Takes effect on the next getData call; rows already loaded are not reloaded here.
     */
    public void setGroup(Group group) {
        mGroup = group;
    }
}
