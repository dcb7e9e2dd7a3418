/*
 * Fetches up to five popular groups and lists them as rows with divider views between them, plus a
 * "see more" label that reports the groups feature. getData shows the loader, clears old rows and
 * sends the request. On success renderData parses the body and hides the section when nothing
 * usable came back. Otherwise it rebuilds the rows and replaces the loader with the list. On
 * failure the error is reported with the server body and the section is hidden.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.responses.GroupsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.enums.ExploreFeatures;
import com.dalrador.androidnative.explore.interfaces.ExploreFeaturedSeeMoreListener;

import java.util.HashMap;

import okhttp3.Headers;

public class FeaturedGroupsView extends FrameLayout {

    private TextView mSeeMoreTextView;
    private ExploreFeaturedSeeMoreListener mSeeMoreListener;
    private LinearLayout mContentContainer;
    private ProgressBar mLoader;

    public FeaturedGroupsView(Context context) {
        super(context);
        initView();
    }

    public FeaturedGroupsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeaturedGroupsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.featured_groups_view, this);
        mSeeMoreTextView = (TextView) findViewById(R.id.featured_groups_view_see_more_label);
        mContentContainer = (LinearLayout) findViewById(R.id.featured_groups_view_content_container);
        mLoader = (ProgressBar) findViewById(R.id.featured_groups_view_loader);

        // Passes GROUPS so that a listener shared by several sections knows which one asked for
        // more.
        mSeeMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSeeMoreListener != null) {
                    mSeeMoreListener.onSeeMoreSelected(ExploreFeatures.GROUPS);
                }
            }
        });
    }

    public void getData() {
        mLoader.setVisibility(VISIBLE);
        mContentContainer.removeAllViews();

        // Query: popular groups, at most five.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sort", "popular");
        params.put("limit", 5);

        Request.get(getContext(), "https://mobileapi.example/v3.1.0/explore/groups/", params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Render the new data
                renderData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error loading the featured groups."), extra);
            }

            // Hides the whole section rather than leaving the loader showing.
            @Override
            protected void onFailureCompletion() {
                // Hide the view
                setVisibility(GONE);
            }
        });
    }

    private void renderData(String data) {
        // One divider drawable is loaded per render and set as the background of every separator
        // in that pass.
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.event_recycler_view_divider);
        // Expects a body that parses to a response with a non-null data array. A null result or
        // null data hides the section.
        GroupsResponse groups = Dalrador.mGson.fromJson(data, GroupsResponse.class);
        // Hiding the whole view also covers the loader, which is left visible inside the hidden
        // view.
        if (groups == null || groups.data == null) {
            setVisibility(GONE);
            return;
        }
        // Cleared again so that only this response's rows remain.
        mContentContainer.removeAllViews();
        // Counts rows added so far; a separator follows a row only while more rows remain, e.g.
        // five groups get four separators and one group gets none.
        int numAdded = 0;

        for (Group group : groups.data) {
            ExploreGroupRowView groupRowView = new ExploreGroupRowView(getContext());
            groupRowView.setData(group);
            mContentContainer.addView(groupRowView);
            numAdded++;

            // Don't add a separator for the last group
            if (numAdded < groups.data.length) {
                View separator = new View(getContext());
                separator.setBackground(divider);
                mContentContainer.addView(separator);
            }
        }

        // An empty data array still reaches here, showing an empty list rather than hiding the
        // section.
        mContentContainer.setVisibility(VISIBLE);
        mLoader.setVisibility(GONE);
    }

    /**
     * Single listener; a later call replaces an earlier one.
     */
    public void setSeeMoreListener(ExploreFeaturedSeeMoreListener listener) {
        mSeeMoreListener = listener;
    }
}
