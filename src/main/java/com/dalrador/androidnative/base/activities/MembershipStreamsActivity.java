/*
 * Paged list of one member's streams. The member id comes from the launching intent. Each getData
 * call fetches the current page from the member's streams endpoint and appends the results to the
 * list shared with the adapter; refresh empties that list and starts again.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.StreamsListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.StreamsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Headers;

/**
 * Paged list of one member's streams.
 */
public class MembershipStreamsActivity extends RecyclerDalradorActivity {

    private static final String KEY_MEMBERSHIP_ID = "membership_id";

    private ArrayList<Stream> mDataset;
    private int mMembershipId;

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MembershipStreamsActivity.class);
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_streams);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_membership_streams_activity));

        // A missing extra gives -1, which is placed into the endpoint as is.
        mMembershipId = getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1);

        mDataset = new ArrayList<>();
        // The adapter holds this list, so additions only need a notify to appear.
        mAdapter = new StreamsListRecyclerAdapter(mDataset);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.membership_streams_recycler_layout);

        finishViewInit();
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        // Only the first page shows the full loader; later pages load without it.
        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        final String endpoint = Endpoints.getMemberStreams(mMembershipId);

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                StreamsResponse streamsResponse = Dalrador.mGson.fromJson(response, StreamsResponse.class);
                // Empty or missing data leaves the list unchanged, but finishRenderData still runs
                // for the page.
                if (streamsResponse != null && streamsResponse.data != null && streamsResponse.data.length != 0) {
                    Collections.addAll(mDataset, streamsResponse.data);
                    mAdapter.notifyDataSetChanged();
                }
                finishRenderData(streamsResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.streams_get_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        // Emptied before reloading so old streams are not kept above the new first page.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }
}
