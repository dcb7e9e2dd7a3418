/*
 * Loads popular events and lists them in a card with a "see more" link. getData shows the loader,
 * clears old rows and requests up to three events. On success renderData parses the body with Gson
 * and adds an optional highlighted event, then each listed event, as EventView rows separated by
 * fixed-height spacers. It then swaps the loader for the content. On failure the error is reported
 * with the server body and the whole view is hidden.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.events.views.EventView;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.enums.ExploreFeatures;
import com.dalrador.androidnative.explore.interfaces.ExploreFeaturedSeeMoreListener;
import com.dalrador.androidnative.explore.models.ExploreEventsResponse;

import java.util.HashMap;

import okhttp3.Headers;

public class FeaturedEventsView extends FrameLayout {

    private TextView mSeeMoreTextView;
    private ExploreFeaturedSeeMoreListener mSeeMoreListener;
    private LinearLayout mContentContainer;
    private ProgressBar mLoader;

    public FeaturedEventsView(Context context) {
        super(context);
        initView();
    }

    public FeaturedEventsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeaturedEventsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.featured_events_view, this);
        mSeeMoreTextView = (TextView) findViewById(R.id.featured_events_view_see_more_label);
        mContentContainer = (LinearLayout) findViewById(R.id.featured_events_view_content_container);
        mLoader = (ProgressBar) findViewById(R.id.featured_events_view_loader);

        // Passes EVENTS so that a listener shared by several sections can tell which link was
        // tapped.
        mSeeMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSeeMoreListener != null) {
                    mSeeMoreListener.onSeeMoreSelected(ExploreFeatures.EVENTS);
                }
            }
        });
    }

    /**
     * Old rows are removed before the request, and again when an answer arrives, so repeated calls
     * don't stack results. The loader stays up until renderData runs.
     */
    public void getData() {
        mLoader.setVisibility(VISIBLE);
        mContentContainer.removeAllViews();

        // Query: popular events, at most three.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sort", "popular");
        params.put("limit", 3);

        Request.get(getContext(), "https://mobileapi.example/v3.1.0/explore/events/", params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Render the data
                renderData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                HashMap<String, String> extra = new HashMap<>();
                // The server body goes into the extra map so that the report carries what came
                // back.
                extra.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error loading the featured events."), extra);
            }

            // Hides the entire section, not just the loader, so a failed load leaves no empty
            // card.
            @Override
            protected void onFailureCompletion() {
                // Hide the view if it was not able to load
                setVisibility(GONE);
            }
        });
    }

    private void renderData(String data) {
        // A null parse result skips both blocks below but still shows the empty container and
        // hides the loader.
        ExploreEventsResponse featuredEvents = Dalrador.mGson.fromJson(data, ExploreEventsResponse.class);
        mContentContainer.removeAllViews();

        if (featuredEvents != null) {
            // The highlighted event always gets a spacer after it, even when no listed events
            // follow.
            if (featuredEvents.featuredEvent != null) {
                EventView featuredEventView = new EventView(getContext());
                featuredEventView.setData(featuredEvents.featuredEvent);
                mContentContainer.addView(featuredEventView);

                View separator = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Spacer height is 6 dp converted to pixels by the density factor and truncated,
                // e.g. density 2.75 gives 16.5, stored as 16 px.
                int height = (int) (6 * Dalrador.mDensity);

                lp.height = height;
                separator.setLayoutParams(lp);
                mContentContainer.addView(separator);
            }

            if (featuredEvents.data != null) {
                // The counter tracks the row index so that no spacer follows the last row: with
                // three events, spacers follow rows 0 and 1 only.
                int totalEvents = featuredEvents.data.length;
                int counter = 0;
                for (Event event : featuredEvents.data) {
                    EventView eventView = new EventView(getContext());
                    eventView.setData(event);
                    mContentContainer.addView(eventView);

                    // Don't add a separator for the last view
                    if (counter != totalEvents - 1) {
                        View separator = new View(getContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        int height = (int) (6 * Dalrador.mDensity);

                        lp.height = height;
                        separator.setLayoutParams(lp);
                        mContentContainer.addView(separator);
                    }

                    counter++;
                }
            }
        }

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
