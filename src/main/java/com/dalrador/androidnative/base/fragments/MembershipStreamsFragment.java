/*
 * Fetches one membership's streams page by page into a Stream list shared with the
 * StreamsListRecyclerAdapter. Unlike the other membership tabs, it keeps the whole Membership,
 * reads its id each time a request is built, and adds no divider. initialize fetches once,
 * onNextPage appends the next page, and refresh clears the list before fetching. Gson parses each
 * success body into StreamsResponse before renderData appends it.
 */
package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.StreamsListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.StreamsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of one membership's streams, shown as a profile tab. setData must give the
 * membership before initialize.
 */
public class MembershipStreamsFragment extends RecyclerDalradorFragment {

    private static final int LOAD_LIMIT = 20;

    /**
     * Null until setData; while null, getData returns without a request. The id is read on each
     * fetch, so a later setData changes the endpoint used for the next page.
     */
    private Membership mMembership;
    /**
     * Typed as Stream, so response.data is added without a cast.
     */
    private ArrayList<Stream> mDataset;

    public static MembershipStreamsFragment newInstance() {
        return new MembershipStreamsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds this same list, so it is only changed in place.
        mDataset = new ArrayList<>();
        mAdapter = new StreamsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_streams, container, false);

        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.membership_streams_recycler_layout);
        // Tapping the empty-state button reloads through refresh.
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });

        finishViewInit();

        return view;
    }

    public void setData(Membership membership) {
        mMembership = membership;
    }

    @Override
    public void initialize() {
        // Runs getData at most once. The flag is set even when no membership is known yet and
        // nothing is fetched.
        if (!mIsInitialized) {
            mIsInitialized = true;
            getData();
        }
    }

    @Override
    protected void getData() {
        if (mMembership == null) {
            return;
        }

        super.getData();

        Map<String, Object> params = getBaseRequestParams();
        final String endpoint = Endpoints.getMemberStreams(mMembership.id);

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, StreamsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The error text comes from resources, which need an attached Context, so a
                // failure that arrives late is dropped.
                if (getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.profile__streams__get_streams_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(StreamsResponse response) {
        // Nothing is added for a null reply, null data or an empty array, yet finishRenderData
        // still receives the reply.
        if (response != null && response.data != null && response.data.length > 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // Appends; refresh is the way to start again from the first page.
        getData();
    }

    @Override
    public void refresh() {
        // There is no layout before onCreateView, so the call is ignored entirely.
        if (mRecyclerLayout == null) {
            return;
        }

        super.refresh();
        // Stale streams are removed before the new request, so they do not show above the fresh
        // first page.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public int getTitle() {
        return R.string.profile__streams__title;
    }

    public boolean isScrolledToTop() {
        // With no view this reports the top; otherwise an offset at or below 0 does.
        return mRecyclerLayout == null || mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        if (mRecyclerLayout != null) {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }
}
