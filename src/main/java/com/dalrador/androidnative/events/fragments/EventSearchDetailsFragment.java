/*
 * Shows one event with its related events so the user can pick one, returning the choice to the
 * calling activity as JSON. onCreate reads the group and event from the arguments bundle and
 * builds an EventSearchSelectAdapter over mDataset. The first onStart calls refresh, which seeds
 * the list with a header, the main event and a second header and then calls getData; the
 * repository reply is appended by renderData. Choosing any row puts that event into the result
 * intent and finishes the activity.
 */
package com.dalrador.androidnative.events.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.responses.EventsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.adapters.EventSearchSelectAdapter;
import com.dalrador.androidnative.events.models.MainEvent;
import com.dalrador.androidnative.events.repositories.EventsRepository;
import com.dalrador.androidnative.events.temp.models.DefaultListSectionHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class EventSearchDetailsFragment extends RecyclerDalradorFragment {

    /**
     * Stays null when no group was passed, which sends getData to the community calendar endpoint.
     */
    private Group mGroup = null;
    /**
     * Read from the "data" argument; getData and refresh both use it.
     */
    private Event mEvent = null;
    private EventsRepository mRepo;
    /**
     * Makes onStart load only on the first start, so coming back to this screen keeps the list
     * already shown.
     */
    private boolean mFirstLoad = true;

    /**
     * Shared with the adapter; after refresh, index 0 is a header, 1 the MainEvent, 2 a second
     * header, and fetched events follow from index 3.
     */
    private ArrayList<Object> mDataset;

    public EventSearchDetailsFragment() {
    }

    public static EventSearchDetailsFragment newInstance() {
        return new EventSearchDetailsFragment();
    }

    /**
     * Serialises with Gson under "group" and "data", the keys onCreate reads back; a null argument
     * leaves its key absent, so the matching field stays null.
     */
    public static Bundle createInitializeBundle(Group group, Event event) {
        Bundle args = new Bundle();
        if (group != null) {
            args.putString("group", Dalrador.mGson.toJson(group));
        }
        if (event != null) {
            args.putString("data", Dalrador.mGson.toJson(event));
        }
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String groupStr = getArguments().getString("group");
            if (groupStr != null) {
                mGroup = Dalrador.mGson.fromJson(groupStr, Group.class);
            }
            String eventStr = getArguments().getString("data");
            if (eventStr  != null) {
                mEvent = Dalrador.mGson.fromJson(eventStr, Event.class);
            }
        }

        mDataset = new ArrayList<>();
        // Both the main event row and the related rows return straight away; no deeper level is
        // opened from here.
        mAdapter = new EventSearchSelectAdapter(mDataset, new EventSearchSelectAdapter.EventClickListener() {
            @Override
            public void onClick(Event eventObj) {
                setReturnValueAndClose(eventObj);
            }
        });
        mRepo = EventsRepository.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_select_details, container, false);
        mRecyclerLayout = view.findViewById(R.id.fragment_event_select_details_co_events_recycler_layout);
        finishViewInit();
        return view;
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> requestParams = getBaseRequestParams();
        requestParams.put("filter", "sub_events_only");
        String endpoint;
        // With a group the group's events endpoint is used, otherwise the community calendar URL;
        // the endpoint also labels the failure passed to onGetDataFailure.
        if (mGroup != null) {
            endpoint = Endpoints.getGroupEvents(mGroup.id);
        } else {
            // put replaces the earlier "sub_events_only", so without a group the filter is
            // "community" alone.
            requestParams.put("filter", "community");
            endpoint = "https://mobileapi.app.example/v3.1.0/calendar/events/";
        }

        if (mEvent.parentEvent != null) {
            requestParams.put("parent_event_id",mEvent.parentEvent.id);

            ArrayList<Object> excludeIds = new ArrayList<Object>();
            excludeIds.add(mEvent.id);
            requestParams.put("exclude_ids",excludeIds);
        } else {
            requestParams.put("parent_event_id",mEvent.id);
        }

        CustomHttpResponseHandler eventsResponseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                EventsResponse eventsResponse = Dalrador.mGson.fromJson(responseBody, EventsResponse.class);
                renderData(eventsResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // A failure that arrives once the fragment has left its activity is dropped.
                if (getContext() == null) {
                    return;
                }
                onGetDataFailure(endpoint, statusCode, responseBody, getResources().getString(R.string.events__event_list__get_events_error_message));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        };

        // The fetch goes through the repository with the event, page size and current page; the
        // handler above either renders the reply or reports the failure.
        mRepo.getRelatedEvents(mEvent, mLoadLimit, mCurrentPage, eventsResponseHandler);

    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public void initialize() {
        // Only flags the fragment as initialised; loading starts from onStart.
        mIsInitialized = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFirstLoad) {
            refresh();
        }
        mFirstLoad = false;
    }

    protected void renderData(EventsResponse eventsResponse) {
        // A null or empty data array leaves the list unchanged, but the response still goes to
        // finishRenderData.
        if (eventsResponse.data != null && eventsResponse.data.length != 0) {
            Collections.addAll(mDataset, eventsResponse.data);
            // New events are appended after the seeded header, main event and header rows.
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(eventsResponse);
    }

    @Override
    public void onNextPage() {
        // Paging reuses getData, which sends the current mCurrentPage with the request.
        getData();
    }

    @Override
    public void refresh() {
        // The loader is shown before the busy check, so it stays visible during the retries below.
        mRecyclerLayout.showLoader();

        // While a load is running, refresh is posted again after 100 ms until the layout is idle;
        // only then is the list cleared, reseeded and fetched.
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();

            // Clearing first keeps the seeded rows at indices 0 to 2 on every refresh instead of
            // stacking them.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();

            //Add the manually created header and first event
            try {
                String mainEventSectionHeader = mRepo.getString(R.string.events__event_select__main_event_section_header);
                String coEventSectionHeader = mRepo.getString(R.string.events__event_select__co_events_section_header);

                mDataset.add(new DefaultListSectionHeader(mainEventSectionHeader));
                mDataset.add(new MainEvent((mEvent)));
                mDataset.add(new DefaultListSectionHeader(coEventSectionHeader));
            } catch (Exception e) {
                RavenUtils.reportError(e, null);
            }

            getData();
        } else {
            // The Handler binds to the calling thread's looper, so the retry runs on the same
            // thread as this refresh.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }
    }

    /**
     * Sends the event as JSON under "data" with RESULT_OK and finishes; when the fragment has no
     * activity it does nothing.
     */
    private void setReturnValueAndClose(Event event) {
        if (getActivity() != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", Dalrador.mGson.toJson(event));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

}
