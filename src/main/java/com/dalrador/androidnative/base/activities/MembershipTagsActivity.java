package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.TagsListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.TagsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Tag;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Headers;

/**
 * Paged list of the tags one member has used.
 */
public class MembershipTagsActivity extends RecyclerDalradorActivity {

    private static final String KEY_MEMBERSHIP_ID = "membership_id";

    private ArrayList<Tag> mDataset;
    private int mMembershipId;

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MembershipTagsActivity.class);
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_tags_activity));

        mMembershipId = getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1);

        mDataset = new ArrayList<>();
        mAdapter = new TagsListRecyclerAdapter(mDataset);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.tags_recycler_layout);

        finishViewInit();
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        final String endpoint = Endpoints.getMemberTags(mMembershipId);

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                TagsResponse tagsResponse = Dalrador.mGson.fromJson(response, TagsResponse.class);
                if (tagsResponse != null && tagsResponse.data != null && tagsResponse.data.length != 0) {
                    Collections.addAll(mDataset, tagsResponse.data);
                    mAdapter.notifyDataSetChanged();
                }
                finishRenderData(tagsResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_tags_error));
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
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }
}
