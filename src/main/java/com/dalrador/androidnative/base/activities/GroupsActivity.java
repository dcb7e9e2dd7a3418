/*
 * Follows the same paging pattern as the other RecyclerDalradorActivity lists. getData requests
 * the groups endpoint with the inherited base parameters, appends each non-empty page to mDataset,
 * and passes the parsed response to finishRenderData. refresh empties the list before loading
 * again, and onNextPage loads the following page. Each row is an ExploreGroupRowView built in code
 * and filled through setData.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.responses.GroupsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.explore.views.ExploreGroupRowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * Paged directory of the community's groups; a row opens the group.
 */
public class GroupsActivity extends RecyclerDalradorActivity {

    private ArrayList<Group> mDataset;

    public static Intent newIntent(Context context) {
        return new Intent(context, GroupsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_groups_activity));

        mDataset = new ArrayList<>();
        mAdapter = new GroupsRecyclerAdapter(mDataset);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.groups_recycler_layout);

        finishViewInit();
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        // The full loader is shown only for page 1; later pages load beneath the rows already
        // visible.
        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        // Held in a final local so the failure callback reports the endpoint that was requested.
        final String endpoint = Endpoints.getGroups;

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                GroupsResponse groupsResponse = Dalrador.mGson.fromJson(response, GroupsResponse.class);
                // An empty page adds nothing, but finishRenderData still receives the response.
                if (groupsResponse != null && groupsResponse.data != null && groupsResponse.data.length != 0) {
                    Collections.addAll(mDataset, groupsResponse.data);
                    mAdapter.notifyDataSetChanged();
                }
                finishRenderData(groupsResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.groups_get_error));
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
        // Clearing before fetching keeps page 1 from following stale rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }

    private static class GroupsRecyclerAdapter extends RecyclerView.Adapter<GroupsRecyclerAdapter.ViewHolder> {

        private final List<Group> mGroups;

        GroupsRecyclerAdapter(List<Group> groups) {
            mGroups = groups;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row view is created in code rather than inflated, so layout params are set here;
            // MATCH_PARENT width makes each row span the list.
            ExploreGroupRowView view = new ExploreGroupRowView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binding only hands the group to the row view, which fills its own contents.
            holder.mRowView.setData(mGroups.get(position));
        }

        @Override
        public int getItemCount() {
            return mGroups.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final ExploreGroupRowView mRowView;

            ViewHolder(ExploreGroupRowView view) {
                super(view);
                mRowView = view;
            }
        }
    }
}
