/*
 * Shows a paged list of the viewers of one stream and fetches each page over HTTP. The stream can
 * arrive through setStream either before onCreate or after it, and both paths hand it on to the
 * adapter. initialize runs once: it either starts the first fetch or shows a feature-disabled
 * view. getData picks the endpoint from the kind of stream, renderData appends the parsed viewers
 * to the shared list, and refresh empties that list before fetching again.
 */
package com.dalrador.androidnative.streaming.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.responses.StreamViewersResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.NoContentView;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.adapters.StreamViewersListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Headers;

public class StreamViewersListFragment extends RecyclerDalradorFragment {

    /**
     * Page size, sent as the "limit" request parameter and also copied into the base class's
     * mLoadLimit.
     */
    private static final int LOAD_LIMIT = 20;

    private Stream mStream;
    /**
     * The same list object given to the adapter in onCreate; afterwards it is only appended to or
     * cleared in place, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Membership> mDataset;

    /*========================================
     * LIFECYCLE
     * ======================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mDataset = new ArrayList<>();
        mAdapter = new StreamViewersListAdapter(mDataset);

        // setStream may already have run while mAdapter was still null, so the stored stream is
        // passed on here.
        if (mStream != null) {
            ((StreamViewersListAdapter)mAdapter).setStream(mStream);
        }

        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream_viewers_list, container, false);
        initViews(rootView);
        // Runs after initViews so that mRecyclerLayout is already assigned.
        finishViewInit();
        return rootView;
    }

    private void initViews(View v){
        mRecyclerLayout = v.findViewById(R.id.fragment_stream_viewers_recycler_layout);

        FrameLayout doneFrameLayout = v.findViewById(R.id.fragment_stream_viewers_list_done_text_frame_layout);
        doneFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d("onClick: ");
                // getActivity returns null once the fragment is detached, so the tap then does
                // nothing.
                if(getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void initialize() {
        // The flag is set before any work, so later calls do nothing even when the fetch fails or
        // the feature is off.
        if (!mIsInitialized) {

            mIsInitialized = true;

            DalradorMembership membership = Dalrador.getMembership();

            // All four conditions must hold to fetch; for example, a community without STREAMS
            // goes to the disabled branch.
            if(    membership != null
                && membership.community != null
                && membership.community.hasFeature(FeatureTypes.STREAMS)
                && getContext() != null)
            {
                getData();

            } else {

                setFeatureEnabled(false);

                NoContentView noContentView = mRecyclerLayout.getNoContentView();
                // requireNonNull throws NullPointerException if the recycler layout has no
                // no-content view, rather than failing later on setData.
                Objects.requireNonNull(noContentView).setData(
                    getString(com.dalrador.androidnative.core.R.string.streams_feature_disabled_title), /* String header */
                    getString(com.dalrador.androidnative.core.R.string.common__feature_disabled_message), /* String message */
                    null); /* Integer id */
            }
        }
    }

    @Override
    public int getTitle() {
        return R.string.streams__broadcaster__viewers_list_fragment__title;
    }

    /*========================================
        * INNER CALLBACKS
        * ======================================*/
    public void windowOpened() {
        // Waits 100 ms and then runs refresh, which itself retries while a load is still running.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        } , 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.d("onResume: ");
    }


    /*========================================
     * DATA
     * ======================================*/
    @Override
    protected void getData() {
        super.getData();

        DLog.d("getStreamViewers: getData: ");

        // With no stream set, the method returns after super.getData without sending a request or
        // calling either failure callback.
        if(mStream == null){
            DLog.d("getStreamViewers: getData: mStream was null. ");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("limit", LOAD_LIMIT);
        params.put("page", mCurrentPage);

        String endpoint = null;

        // The group check comes first, so a stream matching both checks uses the group endpoint; a
        // stream matching neither uses the community endpoint.
        if(mStream.isGroupStream())
            endpoint = Endpoints.getGroupStreamViewers(mStream.getGroupId(), mStream.id);
        else if (mStream.isMemberStream())
            endpoint = Endpoints.getStreamViewers(mStream.id);
        else
            endpoint = Endpoints.getCommunityStreamViewers(mStream.id);

        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                DLog.logLongResponse("Stream viewers response: " + response);

                // The body is parsed with the shared Gson instance into a StreamViewersResponse
                // before it is rendered.
                renderData(Dalrador.mGson.fromJson(response, StreamViewersResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String errorResponse) {
                DLog.d("getStreamViewers: onFailure: responseHeaders:" + headers.toString());
                DLog.d("getStreamViewers: onFailure: errorResponse: " + errorResponse);
                onGetDataFailure("getStreamViewers",
                        statusCode,
                        errorResponse,
                        getResources().getString(R.string.streams__broadcaster__viewers_load_error_message)
                );
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        };
        Request.get(getContext(), endpoint, params, responseHandler);
    }

    protected void renderData(StreamViewersResponse response) {
        // A null or empty data array appends nothing, but finishRenderData still runs, so the load
        // is still finished.
        if(response.data != null && response.data.length != 0){
            Collections.addAll(this.mDataset, response.data);
            this.mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    /*========================================
     * ACTIONS
     * ======================================*/
    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // If a load is in flight, the method polls every 100 ms. For example, a load that ends at
        // 250 ms is seen as still running at 100 and 200 ms and refreshed at 300 ms.
        mRecyclerLayout.showLoader();
        if(!mRecyclerLayout.isLoadingData()){
            super.refresh();
            // The list is cleared and the adapter notified before getData, so the new first page
            // does not follow the old rows.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            } , 100);
        }
    }

    public void setStream(Stream stream) {
        // If the adapter does not exist yet, onCreate passes this stream to it later.
        this.mStream = stream;

        if(mAdapter != null){
            ((StreamViewersListAdapter)mAdapter).setStream(this.mStream);
        }
    }
}
