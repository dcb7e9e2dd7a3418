package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.responses.AlbumsResponse;
import com.dalrador.androidnative.base.views.AlbumView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of albums: a group's when a group is given, otherwise the community's (aggregated
 * with members' albums unless isCommunity).
 */
public class AlbumsActivity extends RecyclerDalradorActivity {

    protected static final String KEY_GROUP = "group";
    protected static final String KEY_IS_COMMUNITY = "is_community";

    private ArrayList<Album> mDataset;
    protected Group mGroup;
    protected boolean mIsCommunity;

    public static Intent newIntent(Context context, Group group) {
        return newIntent(context, group, false);
    }

    public static Intent newIntent(Context context, Group group, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumsActivity.class);
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_albums_activity));

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);

        mDataset = new ArrayList<>();
        mAdapter = new AlbumsRecyclerAdapter(mDataset);

        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.albums_recycler_layout);

        finishViewInit();
        getData();
    }

    protected String getEndpoint(Map<String, Object> params) {
        if (mGroup != null) {
            return Endpoints.getGroupAlbums(mGroup.id);
        }
        if (!mIsCommunity) {
            params.put("filter", "aggregate");
        }
        return Endpoints.getCommunityAlbums;
    }

    @Override
    protected void getData() {
        super.getData();

        if (mCurrentPage == 1 && mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        Map<String, Object> params = getBaseRequestParams();
        final String endpoint = getEndpoint(params);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, AlbumsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.albums__albums_list__get_albums_error_message));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(AlbumsResponse response) {
        if (response != null && response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    @Override
    public void refresh() {
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }

    private static class AlbumsRecyclerAdapter extends RecyclerView.Adapter<AlbumsRecyclerAdapter.ViewHolder> {

        private final List<Album> mAlbums;

        AlbumsRecyclerAdapter(List<Album> albums) {
            mAlbums = albums;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AlbumView view = new AlbumView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mAlbumView.setData(mAlbums.get(position));
        }

        @Override
        public int getItemCount() {
            return mAlbums.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final AlbumView mAlbumView;

            ViewHolder(AlbumView view) {
                super(view);
                mAlbumView = view;
            }
        }
    }
}
