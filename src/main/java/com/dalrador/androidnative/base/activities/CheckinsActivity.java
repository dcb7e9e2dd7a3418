/*
 * Pages through check-in posts using the paging fields and helpers inherited from
 * RecyclerDalradorActivity. getData requests the current page, appends its posts to mDataset,
 * which the adapter reads directly, and passes the parsed response to finishRenderData. refresh
 * empties the list before fetching again, and onNextPage just fetches. A local broadcast carrying
 * a new post as JSON under "data" prepends it, but only on the user's own list. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.dalrador.androidnative.base.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.responses.PostsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.TimestampUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * Paged list of check-ins: a group's when a "group" extra holds its JSON, otherwise the user's
 * own. The menu opens check-in creation; a created check-in is added to the top.
 */
public class CheckinsActivity extends RecyclerDalradorActivity {

    private ArrayList<Post> mDataset;
    /**
     * Null unless the launching intent carried a "group" extra. It selects the endpoint, decides
     * whether broadcast check-ins are prepended, and decides whether the create menu appears.
     */
    private Group mGroup;
    private BroadcastReceiver mCheckinCreatedReceiver;

    public static Intent newIntent(Context context) {
        return new Intent(context, CheckinsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkins);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_checkins_activity));

        if (getIntent().hasExtra("group")) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra("group"), Group.class);
        }

        mDataset = new ArrayList<>();
        // The adapter and layout are assigned to inherited fields before finishViewInit runs.
        mAdapter = new CheckinsRecyclerAdapter(mDataset);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.checkins_recycler_layout);

        mCheckinCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                // A group list ignores the broadcast, and a post that fails to parse is skipped.
                if (post != null && mGroup == null) {
                    // Inserting at 0 keeps the newest check-in on top without a reload, and
                    // notifyItemInserted updates just that row.
                    mDataset.add(0, post);
                    mAdapter.notifyItemInserted(0);
                    mRecyclerLayout.hideNoContentView();
                }
            }
        };
        // Registered before the first load so a check-in created while this screen is open is
        // caught. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCheckinCreatedReceiver, new IntentFilter("com.dalrador.checkin.created"));

        finishViewInit();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the superclass call stops the receiver from outliving the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCheckinCreatedReceiver);
        super.onDestroy();
    }

    /**
     * A group list uses a URL built from the group id; otherwise the member endpoint for the
     * current membership id is used.
     */
    private String getEndpoint() {
        if (mGroup != null) {
            return "https://mobileapi.example/v3.1.0/groups/" + mGroup.id + "/checkins/";
        }
        return Endpoints.getMemberCheckins(Dalrador.getMembershipId());
    }

    @Override
    protected void getData() {
        super.getData();

        // The full loader is shown only for the first page; later pages load while the existing
        // rows stay visible.
        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        // Held in a final local so the failure callback reports the same endpoint that was
        // requested.
        final String endpoint = getEndpoint();

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                PostsResponse postsResponse = Dalrador.mGson.fromJson(response, PostsResponse.class);
                // An empty or missing page leaves the list untouched, but finishRenderData still
                // receives the response, even when it is null.
                if (postsResponse != null && postsResponse.data != null && postsResponse.data.length != 0) {
                    Collections.addAll(mDataset, postsResponse.data);
                    mAdapter.notifyDataSetChanged();
                }
                finishRenderData(postsResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.checkins__checkin_load_error_message));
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
        // Clearing before fetching stops page 1 from being appended after the old rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Check-ins are created on the user's own timeline only.
        if (mGroup == null && !Dalrador.isUserAnonymous()) {
            getMenuInflater().inflate(R.menu.menu_checkins, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_checkins_create_item) {
            startActivity(CheckinCreateActivity.newIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class CheckinsRecyclerAdapter extends RecyclerView.Adapter<CheckinsRecyclerAdapter.ViewHolder> {

        private final List<Post> mCheckins;

        CheckinsRecyclerAdapter(List<Post> checkins) {
            mCheckins = checkins;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_summary_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Post post = mCheckins.get(position);

            // A post without a location shows an empty title and subtitle. Setting null text also
            // clears whatever a recycled row showed before.
            holder.mTitleText.setText(post.location != null ? post.location.getLocationName() : null);
            holder.mSubtitleText.setText(post.location != null ? post.location.getLocationAddress() : null);
            // Combines the author name (empty when missing) with a relative time derived from the
            // post timestamp.
            holder.mDetailText.setText(holder.itemView.getResources().getString(
                    R.string.checkins_row_detail_text,
                    post.getAuthorName() != null ? post.getAuthorName() : "",
                    TimestampUtils.getRelativeTimestamp(post.timestamp)));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the post captured at bind time, so a recycled row opens the post it
                    // currently shows.
                    view.getContext().startActivity(PostDetailActivity.newIntent(view.getContext(), post, false));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCheckins.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView mTitleText;
            final TextView mSubtitleText;
            final TextView mDetailText;

            ViewHolder(View view) {
                super(view);
                mTitleText = view.findViewById(R.id.post_summary_row_title_text);
                mSubtitleText = view.findViewById(R.id.post_summary_row_subtitle_text);
                mDetailText = view.findViewById(R.id.post_summary_row_detail_text);
            }
        }
    }
}
