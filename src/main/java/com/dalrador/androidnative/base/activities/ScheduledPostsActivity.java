/*
 * Loads the user's scheduled posts page by page and shows them in a RecyclerView inside a
 * RecyclerLayout. onCreate builds one list, mDataset, and hands that same list to the adapter.
 * getData's success handler appends each page to the list and then notifies the adapter. refresh
 * empties the list before loading again, while onNextPage only calls getData, so pages pile up in
 * order. The page counter and the request parameters are inherited from RecyclerDalradorActivity.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.responses.PostsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.TimestampUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * Paged list of the posts the user has scheduled, each with the time it is due to go out.
 */
public class ScheduledPostsActivity extends RecyclerDalradorActivity {

    /**
     * Backing list shared by reference with the adapter. It is assigned only in onCreate and is
     * changed in place afterwards, so the adapter keeps reading the current contents.
     */
    private ArrayList<Post> mDataset;

    public static Intent newIntent(Context context) {
        return new Intent(context, ScheduledPostsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_posts);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_scheduled_posts_activity));

        // The list must exist before the adapter is built, because the adapter stores this
        // reference rather than a copy.
        mDataset = new ArrayList<>();
        mAdapter = new ScheduledPostsRecyclerAdapter(mDataset);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.scheduled_posts_recycler_layout);

        // Adapter and layout are set before finishViewInit and the first getData, because getData
        // reads mRecyclerLayout and its handler notifies mAdapter.
        finishViewInit();
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        // The loader appears only for the first page; later pages load below rows that are already
        // shown. It is skipped if no layout was found.
        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        final String endpoint = "https://mobileapi.example/v3.1.0/activity/posts/scheduled/";

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                PostsResponse postsResponse = Dalrador.mGson.fromJson(response, PostsResponse.class);
                // A null response, missing data or a zero-length page adds nothing and skips the
                // notify. finishRenderData still runs with whatever was parsed, which may be null.
                if (postsResponse != null && postsResponse.data != null && postsResponse.data.length != 0) {
                    Collections.addAll(mDataset, postsResponse.data);
                    mAdapter.notifyDataSetChanged();
                }
                finishRenderData(postsResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Hands the endpoint, status, raw body and a localized message to the inherited
                // failure handling.
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.scheduled_posts_get_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * super.refresh runs first, then the list is cleared and the adapter notified before
     * reloading. Without the clear, the reloaded first page would be appended after the old rows.
     */
    @Override
    public void refresh() {
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Only fetches again; adding the new page to the list happens in getData's success handler.
     */
    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Renders each Post into a post_summary_row with its title, plain text and scheduled start
     * time. It reads straight from the activity's list, so it shows rows only after the activity
     * notifies it.
     */
    private static class ScheduledPostsRecyclerAdapter extends RecyclerView.Adapter<ScheduledPostsRecyclerAdapter.ViewHolder> {

        private final List<Post> mPosts;

        ScheduledPostsRecyclerAdapter(List<Post> posts) {
            mPosts = posts;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_summary_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Post post = mPosts.get(position);
            Context context = holder.itemView.getContext();

            holder.mTitleText.setText(post.title);
            // A null or empty title hides the title view instead of leaving a blank line.
            holder.mTitleText.setVisibility(post.title != null && !post.title.isEmpty() ? View.VISIBLE : View.GONE);
            holder.mSubtitleText.setText(post.getPlainText());

            // Without a datetime or a formatted start string, the detail text is set to null. This
            // clears a time left over from a recycled row rather than leaving it in place.
            String start = post.datetime != null ? post.datetime.getFormattedUtcStartString() : null;
            holder.mDetailText.setText(start != null
                    ? context.getString(R.string.scheduled_posts_row_scheduled_for, TimestampUtils.getMonthDayTimeString(context, start))
                    : null);
        }

        @Override
        public int getItemCount() {
            return mPosts.size();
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
