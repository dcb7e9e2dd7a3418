/*
 * Fetches up to fifteen popular pages and lays them out as people cards in a horizontal scroller,
 * with a "see more" label that reports the pages feature. getData shows the loader, clears old
 * cards and sends the request. renderData parses a directory response whose entries are
 * memberships and hides the section when nothing usable came back. Otherwise it adds one card per
 * entry and swaps the loader for the scroller. handleMembershipUpdated later refreshes any card
 * whose membership id matches, without another request.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.enums.ExploreFeatures;
import com.dalrador.androidnative.explore.interfaces.ExploreFeaturedSeeMoreListener;

import java.util.HashMap;

import okhttp3.Headers;

public class FeaturedPagesView extends FrameLayout {

    private TextView mSeeMoreTextView;
    private ExploreFeaturedSeeMoreListener mSeeMoreListener;
    private LinearLayout mContentContainer;
    /**
     * Shown only after a successful render; the cards live in mContentContainer.
     */
    private HorizontalScrollView mScrollView;
    private ProgressBar mLoader;

    public FeaturedPagesView(Context context) {
        super(context);
        initView();
    }

    public FeaturedPagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeaturedPagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.featured_pages_view, this);
        mSeeMoreTextView = (TextView) findViewById(R.id.featured_pages_view_see_more_label);
        mContentContainer = (LinearLayout) findViewById(R.id.featured_pages_view_content_container);
        mScrollView = (HorizontalScrollView) findViewById(R.id.featured_pages_view_scroll_view);
        mLoader = (ProgressBar) findViewById(R.id.featured_pages_view_loader);

        // Passes PAGES so that a shared listener knows which section's link was tapped.
        mSeeMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSeeMoreListener != null) {
                    mSeeMoreListener.onSeeMoreSelected(ExploreFeatures.PAGES);
                }
            }
        });
    }

    public void getData() {
        mLoader.setVisibility(VISIBLE);
        mContentContainer.removeAllViews();

        // Query: popular pages, at most fifteen.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sort", "popular");
        params.put("limit", 15);

        Request.get(getContext(), "https://mobileapi.example/v3.1.0/explore/pages/", params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Render the new data
                renderData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error loading the featured pages."), extra);
            }

            // On failure the whole section is hidden, not just the loader.
            @Override
            protected void onFailureCompletion() {
                setVisibility(GONE);
            }
        });
    }

    private void renderData(String data) {
        DirectoryResponse response = Dalrador.mGson.fromJson(data, DirectoryResponse.class);

        // A null result or null data hides the section.
        if (response == null || response.data == null) {
            // Hiding the whole view also covers the loader, which stays visible inside it.
            setVisibility(GONE);
            return;
        }
        // Cleared again so that only this response's cards remain.
        mContentContainer.removeAllViews();

        // An empty data array adds no cards but still shows the scroller.
        for (Membership person : response.data) {
            ExplorePeopleCardView peopleCardView = new ExplorePeopleCardView(getContext());
            peopleCardView.setData(person);
            mContentContainer.addView(peopleCardView);
        }

        mScrollView.setVisibility(VISIBLE);
        mLoader.setVisibility(GONE);
    }

    /**
     * Single listener; a later call replaces an earlier one.
     */
    public void setSeeMoreListener(ExploreFeaturedSeeMoreListener listener) {
        mSeeMoreListener = listener;
    }

    /**
     * Scans the current cards and gives the new object to each card whose stored membership has
     * the same id. Cards with no data are skipped, and nothing changes when no card matches. The
     * child count is read once, which holds because the loop never adds or removes children.
     */
    public void handleMembershipUpdated(Membership membership) {
        int itemCount = mContentContainer.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            // Make sure it is an instance of an ExplorePeopleCardView
            if (mContentContainer.getChildAt(i) instanceof ExplorePeopleCardView) {
                ExplorePeopleCardView cardView = (ExplorePeopleCardView) mContentContainer.getChildAt(i);

                if (cardView.getData() != null) {

                    if (cardView.getData().id == membership.id) {
                        cardView.setData(membership);
                    }
                }
            }
        }
    }
}
