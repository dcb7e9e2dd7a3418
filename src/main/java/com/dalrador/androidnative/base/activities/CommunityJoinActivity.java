/*
 * Loads the discoverable list once through the repository singleton and removes a community from
 * it after a successful join, so the list only shrinks while the screen is open. mDataset is
 * shared by reference with the inner adapter, and updateNoContentText derives the empty state from
 * its size after each change. Each network call shows the overlay loader first and hides it in
 * onSuccess or onFailureCompletion. Failures show a message and report the server body.
 */
package com.dalrador.androidnative.base.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.repositories.CommunityJoinRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.responses.DiscoverableCommunitiesResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * Lists the discoverable communities the user has not joined yet; each row can be joined.
 */
public class CommunityJoinActivity extends BaseDalradorActivity {

    /**
     * Shared with the adapter; each change to it is followed by a notify call.
     */
    private ArrayList<Community> mDataset = new ArrayList<>();
    private CommunitiesRecyclerAdapter mAdapter;
    private OverlayLoader mOverlayLoader;
    private TextView mNoContentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_join);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_community_join_activity));

        mOverlayLoader = findViewById(R.id.community_join_overlay_loader);
        mNoContentText = findViewById(R.id.community_join_no_content_text);

        RecyclerView recyclerView = findViewById(R.id.community_join_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommunitiesRecyclerAdapter(mDataset);
        recyclerView.setAdapter(mAdapter);

        getData();
    }

    private void getData() {
        mOverlayLoader.show();

        // The true flag and the empty parameter map are passed to the repository as they are.
        CommunityJoinRepository.getInstance().getDiscoverableCommunities(true, new HashMap<String, Object>(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                DiscoverableCommunitiesResponse communitiesResponse = Dalrador.mGson.fromJson(response, DiscoverableCommunitiesResponse.class);
                // Clearing first makes a reload replace rows instead of duplicating them. A
                // missing data field leaves the list empty, so the no-content text appears.
                mDataset.clear();
                if (communitiesResponse != null && communitiesResponse.data != null) {
                    mDataset.addAll(communitiesResponse.data);
                }
                mAdapter.notifyDataSetChanged();
                updateNoContentText(R.string.community_join_no_content);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // On failure the list is kept, so the error text becomes visible only when nothing
                // was loaded before.
                updateNoContentText(R.string.community_join_get_error);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the discoverable communities"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Always sets the message but shows it only while the list is empty. For example, after the
     * last community is joined the list holds 0 items and the no-content text appears.
     */
    private void updateNoContentText(int message) {
        mNoContentText.setText(message);
        mNoContentText.setVisibility(mDataset.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The community is final so the callback can find and remove that same object after the
     * request returns.
     */
    private void joinCommunity(final Community community) {
        mOverlayLoader.show();

        CommunityJoinRepository.getInstance().joinCommunity(community.id, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                Toast.makeText(CommunityJoinActivity.this, getString(R.string.community_join_success, community.name), Toast.LENGTH_SHORT).show();

                // The index is looked up again when the response arrives instead of taking the row
                // position, because rows may have shifted while the request was in flight. A
                // result of -1 means the community is no longer listed, and then only the
                // empty-state text is refreshed.
                int index = mDataset.indexOf(community);
                if (index != -1) {
                    mDataset.remove(index);
                    mAdapter.notifyItemRemoved(index);
                }
                updateNoContentText(R.string.community_join_no_content);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(CommunityJoinActivity.this, R.string.community_join_error, Toast.LENGTH_SHORT).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error joining the community"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Non-static so that row buttons can call joinCommunity on the enclosing activity.
     */
    private class CommunitiesRecyclerAdapter extends RecyclerView.Adapter<CommunitiesRecyclerAdapter.ViewHolder> {

        private final List<Community> mCommunities;

        CommunitiesRecyclerAdapter(List<Community> communities) {
            mCommunities = communities;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_join_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Community community = mCommunities.get(position);
            holder.mNameText.setText(community.name);
            holder.mAddressText.setText(community.address);
            // The address line is hidden when it is null or empty, so rows without one leave no
            // blank gap.
            holder.mAddressText.setVisibility(community.address != null && !community.address.isEmpty() ? View.VISIBLE : View.GONE);
            // A new listener is set on each bind, so a recycled row joins the community it now
            // shows.
            holder.mJoinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinCommunity(community);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCommunities.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView mNameText;
            final TextView mAddressText;
            final Button mJoinButton;

            ViewHolder(View view) {
                super(view);
                mNameText = view.findViewById(R.id.community_join_row_name_text);
                mAddressText = view.findViewById(R.id.community_join_row_address_text);
                mJoinButton = view.findViewById(R.id.community_join_row_join_button);
            }
        }
    }
}
