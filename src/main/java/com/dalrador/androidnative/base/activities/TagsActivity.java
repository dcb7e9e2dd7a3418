/*
 * Shows a paged list of tags fetched from the server, optionally limited to one group passed in as
 * a JSON extra. onCreate builds the shared dataset and adapter and sets the page size, then calls
 * initViews, finishViewInit and getData in that order, so the recycler layout exists before the
 * first request returns. getData picks the group or global endpoint, and on success renderData
 * appends the returned items to mDataset. onNextPage repeats the request, while refresh empties
 * the list first. Request params and the loading and failure states come from the
 * RecyclerDalradorActivity base through its super calls and hooks.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.TagsListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.TagsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Tag;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Headers;

public class TagsActivity extends RecyclerDalradorActivity {

    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * Set only when the launching intent carries a "group" extra; when it stays null, the general
     * tags endpoint is requested.
     */
    private Group mGroup;

    /**
     * Backing list that the adapter holds by reference, so changes here show only after
     * notifyDataSetChanged; pages are appended, and only refresh clears it.
     */
    private ArrayList<Tag> mDataset;

    /**
     * Adds no group extra, so a screen started this way lists tags from the general endpoint.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, TagsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        Toolbar toolbar = findViewById(R.id.toolbar_tags_activity);
        setSupportActionBar(toolbar);
        registerMembershipChangedListener(new Dalrador.MembershipChangedListener() {
            @Override
            public void onMembershipChanged() {

            }
        });
        mDataset = new ArrayList<>();
        // mAdapter is a base-class field; it must wrap the same mDataset instance that renderData
        // and refresh change.
        mAdapter = new TagsListRecyclerAdapter(mDataset);

        mLoadLimit = LOAD_LIMIT;

        // The group arrives as a JSON string and is parsed into a Group with the shared Gson
        // instance.
        if (getIntent().hasExtra("group")) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra("group"), Group.class);
        }

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.tags_recycler_layout);
        // The divider margin is 12 dp converted to pixels with the stored density, e.g. 36 px at a
        // density of 3.0.
        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin((int) (12 * Dalrador.mDensity))
                .build();
        mRecyclerLayout.getRecyclerView().addItemDecoration(itemDecoration);
        // The no-content view's button reloads from scratch through refresh.
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });
        mRecyclerLayout.showNoContentViewActionButton();
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    protected void getData() {
        // super runs first so the base class can update its own state before this request is
        // built.
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        // Declared final so the failure callback can pass the same endpoint to onGetDataFailure.
        final String endpoint;
        if (mGroup != null) {
            // With a group, its id is formatted into the group-tags endpoint pattern.
            endpoint = (String.format(getResources().getString(R.string.get_group_tags), mGroup.id));
        } else {
            endpoint = getResources().getString(R.string.get_tags);
        }

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                TagsResponse tagsResponse = Dalrador.mGson.fromJson(response, TagsResponse.class);
                renderData(tagsResponse);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // The base failure handler receives the endpoint, status and body, plus a
                // localized error message.
                onGetDataFailure(
                    endpoint,
                    statusCode,
                    response,
                    getResources().getString(R.string.get_tags_error)
                );
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(TagsResponse serverResponse) {
        // Only non-empty pages are added and announced to the adapter, but finishRenderData runs
        // for every response, so the base class sees empty pages too.
        if (serverResponse.data.length != 0) {
            mDataset.addAll(Arrays.asList(serverResponse.data));
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(serverResponse);
    }

    @Override
    public void onNextPage() {
        // No page argument is passed; which page is fetched depends on the params from
        // getBaseRequestParams.
        getData();
    }

    @Override
    public void refresh() {
        // The base refresh runs, then the list is cleared and the adapter notified before
        // refetching, so old rows never sit beside the new first page.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
