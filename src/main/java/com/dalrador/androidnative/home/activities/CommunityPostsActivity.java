/*
 * Shows the community's posts in a paged list backed by mDataset, which the adapter displays.
 * onCreate sets the page size, adapter and layout, calls finishViewInit, and only then calls
 * getData, so the layout exists before the first request. Each request goes to the community posts
 * endpoint. Successful responses go through renderData, which appends posts. refresh empties the
 * list before asking for page 1 again.
 */
package com.dalrador.androidnative.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.adapters.GroupDetailRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.PostsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * The community's own posts, a page at a time, from the community posts endpoint.
 */
public class CommunityPostsActivity extends RecyclerDalradorActivity {

    /**
     * Twenty posts per page. It is copied into mLoadLimit before the first getData call.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * The same list is handed to the adapter, so it is changed in place and never replaced.
     */
    private final List<Object> mDataset = new ArrayList<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, CommunityPostsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_posts);

        Toolbar toolbar = findViewById(R.id.community_posts_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.community_posts_title);
        }

        mLoadLimit = LOAD_LIMIT;
        mAdapter = new GroupDetailRecyclerAdapter(mDataset);
        // Must be set before finishViewInit and getData, which use the recycler layout.
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.community_posts_recycler_layout);

        finishViewInit();
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        Request.get(this, Endpoints.getCommunityPosts, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, PostsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(Endpoints.getCommunityPosts, statusCode, response, getResources().getString(R.string.community_posts_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(PostsResponse response) {
        if (response != null && response.data != null && response.data.length > 0) {
            // Posts are always appended; only refresh clears earlier pages. The cast passes the
            // array's elements as the varargs rather than the array as one element.
            Collections.addAll(mDataset, (Object[]) response.data);
            mAdapter.notifyDataSetChanged();
        }
        // Also called for a null or empty response, so the base handles the end of every request.
        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // Each further page reuses getData with the base paging parameters.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Clearing here stops renderData, which only appends, from adding page 1 after the old
        // rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
