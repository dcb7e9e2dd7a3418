/*
 * Fetches one membership's posts page by page and appends each page to a list shared with the
 * GroupDetailRecyclerAdapter. getData builds the request from the inherited base params, and Gson
 * parses a success body into PostSearchResponse. renderData adds the items and then calls
 * finishRenderData. initialize triggers the first fetch once, onNextPage fetches again without
 * clearing, and refresh empties the list first. The host uses the scroll pair to check and reset
 * the position.
 */
package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.GroupDetailRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.PostSearchResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of one membership's posts, shown as a profile tab. setData must give the membership
 * id before initialize.
 */
public class MembershipPostsFragment extends RecyclerDalradorFragment {

    /**
     * Copied into the inherited mLoadLimit when the fragment is created.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * -1 until setData is called; no request is sent while it is -1.
     */
    private int mMembershipId = -1;
    private ArrayList<Object> mDataset;

    public static MembershipPostsFragment newInstance() {
        return new MembershipPostsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds this same list, so it is only changed in place.
        mDataset = new ArrayList<>();
        mAdapter = new GroupDetailRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_posts, container, false);

        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.membership_posts_recycler_layout);
        if (getContext() != null) {
            // The feed divider is added only when a Context is attached; otherwise rows are drawn
            // without it.
            mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        }
        // The empty-state button starts over from an empty list through refresh.
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });

        finishViewInit();

        return view;
    }

    /**
     * Only stores the id. Nothing is fetched until initialize, onNextPage or refresh calls
     * getData.
     */
    public void setData(int membershipId) {
        mMembershipId = membershipId;
    }

    @Override
    public void initialize() {
        // Fetches at most once per instance. If the id is still -1 at that point, the flag is set
        // anyway and no request is made.
        if (!mIsInitialized) {
            mIsInitialized = true;
            getData();
        }
    }

    @Override
    protected void getData() {
        // With no id the method returns before super.getData, so no request goes out.
        if (mMembershipId == -1) {
            return;
        }

        super.getData();

        Map<String, Object> params = getBaseRequestParams();
        final String endpoint = Endpoints.getMemberPosts(mMembershipId);

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, PostSearchResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Without an attached Context the string resource cannot be read, so the failure
                // is not passed to onGetDataFailure.
                if (getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.profile__posts__get_posts_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(PostSearchResponse response) {
        // Rows are added only for a non-empty page, while finishRenderData runs for every reply,
        // including a null one from Gson.
        if (response != null && response.data != null && response.data.length > 0) {
            // A page of 20 posts after an earlier page of 20 leaves 40 rows; the list only grows
            // until refresh.
            Collections.addAll(mDataset, (Object[]) response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // Does not clear; renderData appends the next page.
        getData();
    }

    @Override
    public void refresh() {
        // Does nothing until the view exists, not even the base refresh.
        if (mRecyclerLayout == null) {
            return;
        }

        super.refresh();
        // Clearing and notifying before the request removes stale posts while the first page
        // loads.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public int getTitle() {
        return R.string.profile__posts__title;
    }

    public boolean isScrolledToTop() {
        // No view counts as the top; otherwise an offset of 0 or less does.
        return mRecyclerLayout == null || mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        if (mRecyclerLayout != null) {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }
}
