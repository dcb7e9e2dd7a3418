/*
 * Shows a list of the memberships tagged on one stream marker. newIntent packs the stream and the
 * marker as JSON extras, and onCreate decodes them, builds an empty list for the adapter, sets up
 * the recycler view and starts the first load. getData requests the tagged memberships from an
 * endpoint built from both ids. On success, renderData appends the decoded items to mDataset and
 * notifies the adapter. onNextPage and refresh both reuse getData, but refresh empties the list
 * first, so the reload replaces the rows instead of extending them.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.DirectoryListRecyclerAdapter;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.StreamMarker;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class StreamMarkerListTaggedMembershipsActivity extends RecyclerDalradorActivity {
    public static final String TAG = "StreamMarkerListTaggedMembershipsActivity";
    private static final String KEY_STREAM = "stream";
    private static final String KEY_STREAM_MARKER = "stream_marker";
    /**
     * Set in onCreate only when the matching extra is present, and getData reads the id of each
     * one.
     */
    private Stream mStream;
    private StreamMarker mStreamMarker;
    /**
     * Handed to the adapter in onCreate. renderData appends to it and refresh clears it, and each
     * change is followed by notifyDataSetChanged so the rows match the list.
     */
    private ArrayList<Membership> mDataset;

    /**
     * Stream and marker travel as Gson JSON strings, so both types must round-trip through
     * Dalrador.mGson. onCreate decodes them with the same instance.
     */
    public static Intent newIntent(Context context, Stream stream, StreamMarker streamMarker) {
        Intent intent = new Intent(context, StreamMarkerListTaggedMembershipsActivity.class);
        intent.putExtra(KEY_STREAM, Dalrador.mGson.toJson(stream));
        intent.putExtra(KEY_STREAM_MARKER, Dalrador.mGson.toJson(streamMarker));
        return intent;
    }
    /**
     * Called when the activity is created.  This happens before it becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_marker_list_tagged_memberships);
        Toolbar toolbar = (Toolbar) findViewById(R.id.stream_marker_list_tagged_membership_toolbar);
        setSupportActionBar(toolbar);
        if (getIntent().hasExtra(KEY_STREAM)) {
            mStream = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM), Stream.class);
        }
        if (getIntent().hasExtra(KEY_STREAM_MARKER)) {
            mStreamMarker = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM_MARKER), StreamMarker.class);
        }
        // The list has to exist before the adapter is built and before getData runs, because
        // renderData appends to it.
        mDataset = new ArrayList<>();
        mAdapter = new DirectoryListRecyclerAdapter(mDataset);
        // The views are set up before the first request so that a response has a layout to render
        // into.
        initViews();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.stream_marker_list_tagged_membership_recycler_layout);
        RecyclerView rv = mRecyclerLayout.getRecyclerView();
        rv.addItemDecoration(
            new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin((int) (16 * Dalrador.mDensity))
                .build()
        );
        finishViewInit();
    }

    @Override
    protected void getData() {
        super.getData();
        Log.v(TAG, "getData:");
        // create request params
        Map<String, Object> params = getBaseRequestParams();

        // make endpoint
        final String endpoint = Endpoints.getStreamMarkerListTaggedMemberships(mStream.id, mStreamMarker.id);

        Log.d(TAG, " endpoint: " + endpoint);

        // make request
        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                Log.d(TAG, "getData: onSuccess:");
                Log.v(TAG, "getData: onSuccess: response: " + response);
                // The response body is decoded as a DirectoryResponse whose data array holds the
                // memberships that renderData appends.
                DirectoryResponse membershipResponse = Dalrador.mGson.fromJson(response, DirectoryResponse.class);
                renderData(membershipResponse);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // Failure handling is left to the base class, which gets the endpoint, the status,
                // the raw body and a message from a string resource.
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.checkins__checkin_load_error_message));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(DirectoryResponse membershipResponse) {
        Log.v(TAG, "renderData:");
        // A null or empty data array leaves the list and the adapter untouched. finishRenderData
        // is still called, so the base class sees every successful response.
        if (membershipResponse.data != null && membershipResponse.data.length != 0) {
            Log.v(TAG, "renderData: response.data.length: " + membershipResponse.data.length);
            Collections.addAll(mDataset, membershipResponse.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(membershipResponse);
    }

    @Override
    public void onNextPage() {
        Log.v(TAG, "onNextPage:");
        // Repeats the same request with the same endpoint, so anything that differs between pages
        // can only come from getBaseRequestParams. The new items are appended after the existing
        // ones.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        Log.v(TAG, "refresh:");
        // The list is cleared and the adapter notified before reloading, so the stale rows
        // disappear at once and the new response is not added on top of them.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
