/*
 * Lets the user search events, or list parent events while no query is active, and returns the
 * chosen event to the calling activity. The searchable base fragment calls the listener set in
 * onCreateView, which routes to getSearchData or getBaseData; both send a GET to the group's
 * events endpoint or the community calendar and append the reply to mDataset, which is shared with
 * EventSearchSelectAdapter. Each reply is checked against mCurrentSearch so a late answer to an
 * old query is not shown. Picking an event with sub-events opens EventSearchDetailsActivity for a
 * second choice, which onActivityResult passes back; any other pick returns at once.
 */
package com.dalrador.androidnative.events.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.SearchableRecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.responses.EventsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.CustomSearchBar;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.activities.EventSearchDetailsActivity;
import com.dalrador.androidnative.events.adapters.EventSearchSelectAdapter;
import com.dalrador.androidnative.events.repositories.EventsRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class EventSearchFragment extends SearchableRecyclerDalradorFragment {

    public static final String TAG = EventSearchFragment.class.getSimpleName();

    /**
     * Lets onActivityResult recognise the reply from the details screen.
     */
    private static final int REQUEST_CODE_SELECT_EVENT = 34;

    private ArrayList<Object> mDataset;
    /**
     * Shows mSearchResultsText or mAllEventsText, whichever kind of request rendered last.
     */
    private TextView mSectionHeaderTextView;
    private Group mGroup = null;

    /**
     * Both labels are loaded once in onCreateView, before any request can render.
     */
    private String mAllEventsText;
    private String mSearchResultsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_search, container, false);
        //Setup
        mLoadLimit = 40;

        mSearchResultsText = EventsRepository.getInstance().getString(R.string.events__event_select__search_results_section_header);
        mAllEventsText = EventsRepository.getInstance().getString(R.string.events__event_select__all_events_section_header);

        /* Setup Fragment Specific Data/Adapters/etc */
        mDataset = new ArrayList<>();
        // The listener is built per view creation, so it uses the current mGroup when a click
        // happens.
        mAdapter = new EventSearchSelectAdapter(mDataset, new EventSearchSelectAdapter.EventClickListener() {
            @Override
            public void onClick(Event eventObj) {
                // A null subEvents or a count of 0 means there is nothing to drill into, so the
                // event is returned directly.
                if (eventObj.subEvents != null && eventObj.subEvents.count > 0) {
                    Intent intent = EventSearchDetailsActivity.newIntent(getContext(), mGroup, eventObj);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_SELECT_EVENT);
                } else {
                    setReturnValueAndClose(eventObj);
                }
            }
        });
        /* End Setup Fragment Specific Data/Adapters/etc*/

        setSearchableRecyclerDalradorFragmentListener(new SearchableRecyclerDalradorFragmentListener() {
            @Override
            public void onGetSearchData() {
                Log.d(TAG, "onGetSearchData: ");
                getSearchData();
            }

            @Override
            public void onGetBaseData() {
                Log.d(TAG, "onGetBaseData: ");
                getBaseData();
            }

            @Override
            public void clearDataset() {
                Log.d(TAG, "clearDataset: ");
                mDataset.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        //Finish View Setup
        mSearchBar = view.findViewById(R.id.event_select_search_bar);
        mRecyclerLayout = view.findViewById(R.id.event_select_recycler_layout);
        mSectionHeaderTextView = view.findViewById(R.id.event_search_section_header);
        finishViewInit();

        return view;
    }

    @Override
    public int getTitle() {
        return R.string.groups__invitations__title;
    }

    private void getSearchData() {
        //Save current string
        final String currentSearch = mCurrentSearch;

        String endpoint;
        List<Object> filterExpressions = new ArrayList<Object>();

        // The cast requires getBaseRequestParams to return a HashMap; any other Map type would
        // throw ClassCastException here.
        HashMap<String, Object> requestParams = (HashMap<String, Object>) getBaseRequestParams();
        requestParams.put("q", mCurrentSearch);

        // The filter is sent as a list: ["parent_events"] with a group, or ["parent_events",
        // "community"] without one, unlike getBaseData, where "community" replaces
        // "parent_events".
        filterExpressions.add("parent_events");

        if (mGroup != null) {
            endpoint = Endpoints.getGroupEvents(mGroup.getId());
        } else {
            filterExpressions.add("community");
            endpoint = "https://mobileapi.app.example/v3.1.0/calendar/events/";
        }

        requestParams.put("filter", filterExpressions);

        CustomHttpResponseHandler searchResponseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                DLog.logLongResponse(responseBody);
                // A null saved query always renders. Otherwise results are shown only if the query
                // has not changed since the request was sent; a stale reply only ends the loading
                // state, so the refresh waiting for it can run the new search.
                if (currentSearch != null && !currentSearch.equals(mCurrentSearch)) {
                    mRecyclerLayout.setLoadingData(false);
                    return;
                }

                // The first page replaces the list.
                if (mCurrentPage == 1) {
                    mDataset.clear();
                    mAdapter.notifyDataSetChanged();
                }

                if (currentSearch == null || currentSearch.equals(mCurrentSearch)) {
                    mSectionHeaderTextView.setText(mSearchResultsText);
                    EventsResponse eventsResponse = Dalrador.mGson.fromJson(responseBody, EventsResponse.class);
                    renderData(eventsResponse);
                }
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

        // The request uses the current context; failures are reported through onGetDataFailure
        // with this endpoint.
        Request.get(getContext(), endpoint, requestParams, searchResponseHandler);
    }

    private void getBaseData() {
        String endpoint;

        Map<String, Object> requestParams = getBaseRequestParams();
        requestParams.put("filter", "parent_events");

        if (mGroup != null) {
            endpoint = Endpoints.getGroupEvents(mGroup.id);
        } else {
            // put overwrites "parent_events", so without a group only "community" is sent.
            requestParams.put("filter", "community");
            endpoint = "https://mobileapi.app.example/v3.1.0/calendar/events/";
        }

        CustomHttpResponseHandler searchResponseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                DLog.logLongResponse(responseBody);
                // A list that arrives once a search has been typed only ends the loading state,
                // as a stale search reply does.
                if (mCurrentSearch != null && !mCurrentSearch.isEmpty()) {
                    mRecyclerLayout.setLoadingData(false);
                    return;
                }

                // As in the search reply, page 1 starts a fresh list and later pages append.
                if (mCurrentPage == 1) {
                    mDataset.clear();
                    mAdapter.notifyDataSetChanged();
                }

                mSectionHeaderTextView.setText(mAllEventsText);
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

        DLog.d(TAG, "getBaseData: requestParams: ");
        DLog.flattenMap(requestParams, TAG);

        Request.get(getContext(), endpoint, requestParams, searchResponseHandler);
    }

    private void renderData(EventsResponse eventsResponse) {
        // Every render sets the page size to 20, so the first request asks for 40 events and each
        // later page for 20.
        mLoadLimit = 20;
        int lastItem = mDataset.size();

        DLog.d(TAG, "renderData: ");
        if (eventsResponse != null && eventsResponse.data != null) {
            // Appends at the old end: with 40 rows present and 20 arriving, the range notified is
            // start 40, count 20. Null data inserts nothing, but finishRenderData still runs.
            Collections.addAll(mDataset, eventsResponse.data);
            mAdapter.notifyItemRangeInserted(lastItem, mDataset.size() - lastItem);
        }

        finishRenderData(eventsResponse);
    }

    /**
     * Must be called before a request is made for results to come from the group's endpoint;
     * otherwise the community calendar is used.
     */
    public void setGroup(Group group) {
        mGroup = group;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply from the details screen is handled; a cancelled one leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_EVENT) {
            if (data != null) {
                String eventStr = data.getStringExtra("data");
                Event eventObj = Dalrador.mGson.fromJson(eventStr, Event.class);
                // Passes the sub-event chosen on the details screen, read back from the "data"
                // extra, on to this screen's caller under the same key.
                setReturnValueAndClose(eventObj);
            }
        }
    }

    /**
     * Uses the same "data" key and RESULT_OK as the details fragment, so both screens return
     * results in one format.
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
