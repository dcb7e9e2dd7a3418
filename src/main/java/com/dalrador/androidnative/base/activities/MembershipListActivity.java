/*
 * Paged list of members, used for three lists: a member's followers, the members they follow, and
 * an event's attendees. newIntent stores the id, the list type as its enum name, and a group id,
 * using -1 when there is no group. onCreate restores these, sets the title, and starts loading.
 * Each getData call fetches the page tracked by RecyclerDalradorActivity and appends its members
 * to the list shared with the adapter. refresh empties that list before reloading, and onNextPage
 * just fetches again.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.FollowersFollowingRecyclerAdapter;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.MembershipActivityTypes;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Headers;

/**
 * Paged list of members: a member's followers or the members they follow (id is the member), or
 * an event's attendees (id is the event, groupId its group or -1).
 */
public class MembershipListActivity extends RecyclerDalradorActivity {

    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_GROUP_ID = "group_id";

    private ArrayList<Membership> mDataset;
    private int mId;
    /**
     * -1 means the event has no group, and getEndpoint then uses the plain event attendees URL.
     */
    private int mGroupId;
    /**
     * Restored with valueOf, so the type extra must be present and name a constant; newIntent
     * always sets it.
     */
    private MembershipActivityTypes mType;

    public static Intent newIntent(Context context, int id, MembershipActivityTypes type, int groupId) {
        Intent intent = new Intent(context, MembershipListActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type.name());
        intent.putExtra(KEY_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_membership_list_activity));

        mId = getIntent().getIntExtra(KEY_ID, -1);
        mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
        mType = MembershipActivityTypes.valueOf(getIntent().getStringExtra(KEY_TYPE));

        if (getSupportActionBar() != null) {
            // Any type not covered here keeps the layout's default toolbar title.
            switch (mType) {
                case ATTENDEES:
                    getSupportActionBar().setTitle(R.string.membership_list_attendees_title);
                    break;
                case FOLLOWERS:
                    getSupportActionBar().setTitle(R.string.membership_list_followers_title);
                    break;
                case FOLLOWING:
                    getSupportActionBar().setTitle(R.string.membership_list_following_title);
                    break;
            }
        }

        mDataset = new ArrayList<>();
        // The adapter holds this same list, so appending to it and notifying is enough to show new
        // rows.
        mAdapter = new FollowersFollowingRecyclerAdapter(mDataset);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.membership_list_recycler_layout);

        finishViewInit();
        getData();
    }

    private String getEndpoint() {
        switch (mType) {
            case ATTENDEES:
                // An attendees list with group 12 and event 40 uses the group-event URL for those
                // ids; with group -1 it uses the event URL for 40 alone.
                return mGroupId != -1 ? Endpoints.getGroupEventAttendees(mGroupId, mId) : Endpoints.getEventAttendees(mId);
            case FOLLOWERS:
                return Endpoints.getFollowers(mId);
            case FOLLOWING:
            // FOLLOWING and any other type share the following endpoint.
            default:
                return Endpoints.getFollowing(mId);
        }
    }

    @Override
    protected void getData() {
        super.getData();

        // The full loader only covers the first page; later pages load without it.
        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        // Kept final so the failure handler can report which URL failed.
        final String endpoint = getEndpoint();

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                DirectoryResponse directoryResponse = Dalrador.mGson.fromJson(response, DirectoryResponse.class);
                // An empty or missing page adds nothing and skips the redraw.
                if (directoryResponse != null && directoryResponse.data != null && directoryResponse.data.length != 0) {
                    Collections.addAll(mDataset, directoryResponse.data);
                    mAdapter.notifyDataSetChanged();
                }
                // Called for every successful response, even a null or empty one.
                finishRenderData(directoryResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.membership_list_get_error));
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
        // The list is emptied and redrawn before the reload, so page one does not append to old
        // rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }
}
