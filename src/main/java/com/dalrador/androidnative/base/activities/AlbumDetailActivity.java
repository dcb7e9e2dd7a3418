package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.responses.AlbumContentsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * An album's name, description and a grid of its items; an item opens the album viewer at that
 * item. Opened with the album itself, or with its id (plus group id, or the community flag), in
 * which case the album is loaded first.
 */
public class AlbumDetailActivity extends BaseDalradorActivity {

    private static final int GRID_COLUMNS = 3;

    private Album mAlbum;
    private int mAlbumId = -1;
    private int mGroupId = -1;
    private boolean mIsCommunity = false;

    private TextView mTitleText;
    private TextView mDescriptionText;
    private TextView mCountText;
    private OverlayLoader mOverlayLoader;
    private ArrayList<AlbumContent> mDataset = new ArrayList<>();
    private AlbumContentGridAdapter mAdapter;

    public static Intent newIntent(Context context, Album album) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("parent_data", Dalrador.mGson.toJson(album, Album.class));
        return intent;
    }

    public static Intent newIntent(Context context, int albumId, int groupId, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("id", albumId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_community", isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_album_detail_activity));

        mTitleText = findViewById(R.id.album_detail_title_text);
        mDescriptionText = findViewById(R.id.album_detail_description_text);
        mCountText = findViewById(R.id.album_detail_count_text);
        mOverlayLoader = findViewById(R.id.album_detail_overlay_loader);

        RecyclerView recyclerView = findViewById(R.id.album_detail_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_COLUMNS));
        mAdapter = new AlbumContentGridAdapter(mDataset);
        recyclerView.setAdapter(mAdapter);

        readExtras();

        if (mAlbum != null) {
            renderAlbum();
            getContents();
        } else if (mAlbumId != -1) {
            getAlbum();
        } else {
            finish();
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("parent_data")) {
            mAlbum = Dalrador.mGson.fromJson(intent.getStringExtra("parent_data"), Album.class);
        }
        if (mAlbum != null) {
            mAlbumId = mAlbum.id;
            mGroupId = mAlbum.group != null ? mAlbum.group.id : -1;
            mIsCommunity = mAlbum.group == null && mAlbum.author == null;
            return;
        }

        mAlbumId = intent.getIntExtra("id", -1);
        mGroupId = intent.getIntExtra("group_id", -1);
        // Some senders store the community flag as the text "true"/"false" rather than a boolean.
        Object isCommunity = intent.getExtras() != null ? intent.getExtras().get("is_community") : null;
        if (isCommunity instanceof Boolean) {
            mIsCommunity = (Boolean) isCommunity;
        } else if (isCommunity instanceof String) {
            mIsCommunity = Boolean.parseBoolean((String) isCommunity);
        }
    }

    private void getAlbum() {
        String endpoint;
        if (mGroupId != -1) {
            endpoint = Endpoints.getGroupAlbumDetails(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            endpoint = Endpoints.getCommunityAlbumDetails(mAlbumId);
        } else {
            endpoint = Endpoints.getAlbumDetails(mAlbumId);
        }

        mOverlayLoader.show();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                mAlbum = Dalrador.mGson.fromJson(response, Album.class);
                if (mAlbum != null) {
                    renderAlbum();
                    getContents();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                handleFailure(response);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void getContents() {
        String endpoint;
        if (mGroupId != -1) {
            endpoint = Endpoints.getGroupAlbumContents(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            endpoint = Endpoints.getCommunityAlbumContents(mAlbumId);
        } else {
            endpoint = Endpoints.getAlbumContents(mAlbumId);
        }

        mOverlayLoader.show();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                AlbumContentsResponse contentsResponse = Dalrador.mGson.fromJson(response, AlbumContentsResponse.class);
                mDataset.clear();
                if (contentsResponse != null && contentsResponse.data != null) {
                    Collections.addAll(mDataset, contentsResponse.data);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                handleFailure(response);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void handleFailure(String response) {
        mDescriptionText.setText(R.string.albums__album__get_details_error_message);
        mDescriptionText.setVisibility(View.VISIBLE);

        HashMap<String, String> extra = new HashMap<>();
        extra.put("server_error", response);
        RavenUtils.reportError(new Exception("There was an error retrieving the album"), extra);
    }

    private void renderAlbum() {
        mTitleText.setText(mAlbum.name);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mAlbum.name);
        }

        boolean hasDescription = mAlbum.description != null && !mAlbum.description.isEmpty();
        mDescriptionText.setText(hasDescription ? mAlbum.description : "");
        mDescriptionText.setVisibility(hasDescription ? View.VISIBLE : View.GONE);

        mCountText.setText(getResources().getQuantityString(R.plurals.album_detail_item_count, mAlbum.total, mAlbum.total));
    }

    private void openContent(int position) {
        if (mAlbum != null) {
            // The viewer's pages are 1-based.
            startActivity(AlbumContentDetailActivity.newIntent(this, mAlbumId, position + 1, Math.max(mAlbum.total, mDataset.size()), mIsCommunity, mGroupId));
        }
    }

    private class AlbumContentGridAdapter extends RecyclerView.Adapter<AlbumContentGridAdapter.ViewHolder> {

        private final List<AlbumContent> mContents;

        AlbumContentGridAdapter(List<AlbumContent> contents) {
            mContents = contents;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            int size = parent.getResources().getDisplayMetrics().widthPixels / GRID_COLUMNS;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            AlbumContent content = mContents.get(position);
            String thumbnail = content.thumbnails != null ? content.thumbnails.medium : null;

            GlideApp.with(holder.mImageView.getContext())
                    .load(thumbnail)
                    .into(holder.mImageView);

            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContent(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mContents.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView mImageView;

            ViewHolder(ImageView imageView) {
                super(imageView);
                mImageView = imageView;
            }
        }
    }
}
