/*
 * Shows the events related to one event given through setEvent, with that event's parent event, if
 * any, as the first row. initialize loads once, and getData passes the event and 10 to
 * EventsRepository.getRelatedEvents. renderData appends the reply to the list shared with the
 * adapter, and onNextPage and refresh reuse getData. Failures are logged, reported through
 * RavenUtils with the server reply, and shown as a toast while a context is still attached.
 */
package com.dalrador.androidnative.events.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.responses.EventsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.adapters.EventsListRecyclerAdapter;
import com.dalrador.androidnative.events.repositories.EventsRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

public class RelatedEventsListFragment extends RecyclerDalradorFragment  {

    /**
     * Must be set before the first load, since getData passes it on and renderData reads its
     * parent event.
     */
    private Event mEvent;

    private ArrayList<Event> mDataset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataset = new ArrayList<>();
        mAdapter = new EventsListRecyclerAdapter(mDataset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_events_list_fragment, container, false);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.related_events_list_recycler_layout);

        finishViewInit();

        return view;
    }

    @Override
    protected void getData() {
        super.getData();

        EventsRepository.getInstance().getRelatedEvents(mEvent,10, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String serverResponse) {
                EventsResponse eventsResponse = Dalrador.mGson.fromJson(serverResponse, EventsResponse.class);
                renderData(eventsResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String serverResponse) {
                DLog.e("There was an error loading the related events: " + serverResponse);
                // The raw server reply is attached under server_error so the report carries it.
                HashMap<String, String> extraInfo = new HashMap<>();
                extraInfo.put("server_error", serverResponse);

                RavenUtils.reportError(new Exception("There was an error loading the related Events"), extraInfo);

                // The toast is left out once the fragment has left its activity.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.events__event_details__get_related_events_error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(EventsResponse eventsResponse) {
        // The parent is added only while the list is empty, that is, on the first page or after
        // refresh, so it appears once at the top. For example, parent P and reply [A, B] give [P,
        // A, B]; a later page [C] gives [P, A, B, C].
        if (mDataset.size() == 0 && mEvent.parentEvent != null) {
            mDataset.add(mEvent.parentEvent);
        }

        if (eventsResponse != null && eventsResponse.data != null && eventsResponse.data.length > 0) {
            Collections.addAll(mDataset, eventsResponse.data);
        }

        // Notified even when the reply added nothing, so a parent row added alone still appears.
        mAdapter.notifyDataSetChanged();
        finishRenderData(eventsResponse);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void initialize() {
        // mIsInitialized limits the first load to one call per instance.
        if (!mIsInitialized) {
            mIsInitialized = true;

            getData();
        }
    }

    @Override
    public int getTitle() {
        return R.string.events__event_details__related_events_subheader;
    }

    @Override
    public void refresh() {
        mRecyclerLayout.showLoader();

        // While a load is running, the refresh retries every 100 ms until the layout is idle, so
        // clearing does not race an in-flight page.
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

    /**
     * Call before initialize; changing it later does not clear rows already shown.
     */
    public void setEvent(Event event) {
        mEvent = event;
    }
}
