/*
 * Shows the memberships the user has blocked, as a paged list. onCreate builds an empty list and
 * an adapter over it, sets up the views, then requests the first page. Each request asks the
 * blocked-memberships endpoint for page mCurrentPage, parses the body with the shared Gson into a
 * BlockedUsersResponse, and appends its data to mDataset before notifying the adapter. refresh
 * clears the list before requesting again, and onNextPage only requests again, so which page comes
 * back depends on how the inherited members move mCurrentPage. onUserRemoved drops one entry by id
 * and confirms the unblock with a snackbar.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.BlockedUsersRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.BlockedUsersResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import okhttp3.Headers;

/**
 * Display a list of users that the user has blocked
 */

public class BlockedUsersActivity extends RecyclerDalradorActivity {

    /**
     * List passed to the adapter's constructor in onCreate; every change made to it here is
     * followed by an adapter notify call.
     */
    private ArrayList<Membership> mDataset;
    private CoordinatorLayout mCoordinatorLayout;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, BlockedUsersActivity.class);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blocked_users);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_blocked_users_activity);
        setSupportActionBar(toolbar);

        // The list and adapter must exist before getData runs, because renderData and
        // onUserRemoved write into both.
        mDataset = new ArrayList<>();
        mAdapter = new BlockedUsersRecyclerAdapter(mDataset);

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.blocked_users_coordinator_layout);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.blocked_users_recycler_layout);

        // The divider margin is 16 scaled by Dalrador.mDensity and truncated to an int, e.g. a factor
        // of 1.5 gives 24.
        mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin((int) (Dalrador.mDensity * 16.0F))
                .build());
    }

    @Override
    protected void getData() {
        super.getData();

        // Only the first page covers the list with the loader, so later pages requested from
        // onNextPage leave the rows already shown visible; the null check covers a call made
        // before the layout has been looked up.
        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        // The page number is appended as a query value, for example page 2 gives
        // "...blocked/?page=2".
        String url = "https://mobileapi.example/v3.1.0/settings/memberships/blocked/?page=" + mCurrentPage;

        Request.get(this, url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                BlockedUsersResponse blockedUsersResponse = Dalrador.mGson.fromJson(response, BlockedUsersResponse.class);
                renderData(blockedUsersResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The url and a screen-specific error string go to the inherited failure handler,
                // which decides how the error is shown.
                onGetDataFailure(url, statusCode, response, getResources().getString(R.string.blocked_users_get_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(BlockedUsersResponse response) {
        // add the data we got the the list and update the UI
        if (response != null && response.data != null && response.data.size() > 0) {
            mDataset.addAll(response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    /*
     * RecyclerDalradorActivity Overrides
     */

    /**
     * Clear the list and request the blocked users again.
     */
    @Override
    public void refresh() {
        // The old rows are cleared and the adapter notified before the new request, so results are
        // appended to an empty list rather than after stale entries.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Called in infinite scroll implementation when end of screen approached.
     * <p>
     * Request the next page of blocked users.
     */
    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Removes the first membership whose id equals userId; if none matches, nothing changes and no
     * snackbar appears. For example, with ids [4, 7, 9] and userId 7, index 1 is removed and
     * notifyItemRemoved(1) is called.
     */
    public void onUserRemoved(int userId) {
        int datasetLength = mDataset.size();

        for (int i = 0; i < datasetLength; i++) {
            if (mDataset.get(i).id == userId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                // show no content if that was the last user
                if (mAdapter.getItemCount() == 0 && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }

                CustomSnackbarBuilder snackbarOverlay = new CustomSnackbarBuilder(BlockedUsersActivity.this, mCoordinatorLayout)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.SUCCESS)
                        .setMessage(R.string.profile__unblock_user_success_message);
                snackbarOverlay.create().show();
                // Besides stopping after the first match, the break keeps the loop from reading
                // past the shortened list, since datasetLength was taken before the removal.
                break;
            }
        }
    }
}
