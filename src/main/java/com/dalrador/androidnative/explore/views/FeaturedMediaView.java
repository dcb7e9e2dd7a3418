/*
 * Shows popular media as a fixed three-column grid inside a RecyclerView with a no-scroll grid
 * layout manager. getData shows the loader, empties the list given to the adapter and requests up
 * to nine items. renderData parses the reply, refills that same list in place and notifies the
 * adapter. It then shows the grid if the list holds anything and otherwise hides the whole view.
 * Request failures are reported with the server body and also hide the view.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.GridPaddingItemDecoration;
import com.dalrador.androidnative.core.views.NoScrollGridLayoutManager;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.adapters.FeaturedMediaRecyclerAdapter;
import com.dalrador.androidnative.explore.models.ExploreMediaResponse;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class FeaturedMediaView extends FrameLayout {

    /**
     * Shared by the layout manager and the padding decoration so that spacing is computed for the
     * same column count; with the limit of nine this gives three full rows.
     */
    private static final int NUM_COLUMNS = 3;
    private RecyclerView mRecyclerView;
    private FeaturedMediaRecyclerAdapter mAdapter;
    /**
     * List handed to the adapter at construction; it is only changed in place with clear and
     * addAll, each followed by notifyDataSetChanged.
     */
    private ArrayList<PostMedia> mDataset;
    private ProgressBar mLoader;

    public FeaturedMediaView(Context context) {
        super(context);
        initView();
    }

    public FeaturedMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeaturedMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.featured_media_view, this);
        mDataset = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.featured_media_view_content_view);
        mAdapter = new FeaturedMediaRecyclerAdapter(mDataset);

        // Set layout manager
        NoScrollGridLayoutManager layoutManager = new NoScrollGridLayoutManager(getContext(), NUM_COLUMNS);

        // Add grid item padding
        GridPaddingItemDecoration gridDecoration = new GridPaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.featured_media_view_padding), NUM_COLUMNS);
        mRecyclerView.addItemDecoration(gridDecoration);

        // The list is still empty here, so the grid starts with no items until the first
        // successful load.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mLoader = (ProgressBar) findViewById(R.id.featured_media_view_loader);
    }

    public void getData() {
        mLoader.setVisibility(VISIBLE);

        // The adapter is notified right after clearing, so rows from the previous load are not
        // shown while the request is in flight.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        // Get featured media from the server
        HashMap<String, Object> params = new HashMap<>();
        params.put("sort", "popular");
        // Query: popular media, at most nine.
        params.put("limit", 9);

        Request.get(getContext(), "https://mobileapi.example/v3.1.0/explore/media/", params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Render the data
                renderData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error loading the featured media."), extra);
            }

            // Hides the grid section entirely when the load fails.
            @Override
            protected void onFailureCompletion() {
                setVisibility(GONE);
            }
        });
    }

    private void renderData(String data) {
        ExploreMediaResponse featuredMedia = Dalrador.mGson.fromJson(data, ExploreMediaResponse.class);

        // A null parse or null data leaves the list as getData emptied it, so the check below
        // hides the view.
        if (featuredMedia != null && featuredMedia.data != null) {
            mDataset.clear();
            mDataset.addAll(featuredMedia.data);
            mAdapter.notifyDataSetChanged();
        }

        // Checked on the list rather than on the response, so an empty data array also hides the
        // view.
        if (mDataset.size() > 0) {
            mRecyclerView.setVisibility(VISIBLE);
            mLoader.setVisibility(GONE);
        } else {
            setVisibility(GONE);
        }
    }
}
