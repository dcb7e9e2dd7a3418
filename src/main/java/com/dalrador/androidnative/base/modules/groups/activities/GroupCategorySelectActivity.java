/*
 * Screen that loads group categories and returns the one the user taps. onCreate sets up the
 * toolbar, dataset and adapter, installs a selection listener, builds the list and starts the
 * load. getData requests categories with type G for the groups:create view, and renderData either
 * appends them or shows the no-content view, then stops the loader. A tap serializes the category
 * to JSON under the data extra and finishes with RESULT_OK. Paging does nothing, so the list is
 * filled by a single request, and refresh clears it and reloads.
 */
package com.dalrador.androidnative.base.modules.groups.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.CategorySelectRecyclerAdapter;
import com.dalrador.androidnative.base.interfaces.CategorySelectedListener;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.GroupCategory;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class GroupCategorySelectActivity extends RecyclerDalradorActivity {

    private static final int LOAD_LIMIT = 20;

    private ArrayList<GroupCategory> mDataset;

    /**
     * The chosen category comes back through setResult, so a caller must start this screen for a
     * result to read it.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, GroupCategorySelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select);

        Toolbar toolbar = findViewById(R.id.category_select_toolbar);
        setSupportActionBar(toolbar);

        mDataset = new ArrayList<>();
        mAdapter = new CategorySelectRecyclerAdapter(mDataset);
        // LOAD_LIMIT (20) is stored for the base class, but onNextPage is empty, so no further
        // page is ever requested.
        mLoadLimit = LOAD_LIMIT;

        ((CategorySelectRecyclerAdapter) mAdapter).setCategorySelectedListener(new CategorySelectedListener() {
            @Override
            public void onCategorySelected(GroupCategory category) {
                Intent data = new Intent();
                // The caller must parse the data extra back into a GroupCategory with Gson.
                data.putExtra("data", Dalrador.mGson.toJson(category));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // initViews must run first so that mRecyclerLayout is set before finishViewInit and the
        // request callbacks that touch it.
        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.category_select_recycler_layout);
        // The divider inset is 12 scaled by Dalrador.mDensity and truncated; with a density of
        // 2.0, (int)(12 * 2.0) = 24 px.
        mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.divider_black)
                .margin((int) (12 * Dalrador.mDensity))
                .build());
    }

    @Override
    protected void getData() {
        super.getData();
        Map<String, Object> params = getBaseRequestParams();
        params.put("type", "G");
        params.put("view", "groups:create");

        Request.get(this, Endpoints.getGroupCategories(), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // The body is parsed as a bare JSON array of categories, not as an object wrapping
                // one.
                renderData(Dalrador.mGson.fromJson(responseString, GroupCategory[].class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                Toast.makeText(GroupCategorySelectActivity.this, R.string.category_select_error, Toast.LENGTH_SHORT).show();
                // The reported exception carries only a fixed message, not the status code or the
                // response body.
                RavenUtils.reportError(new Exception("there was an error getting the categories"), null);
                if (mRecyclerLayout != null) {
                    mRecyclerLayout.hideLoader();
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Repeats the hideLoader from onFailure, so the loader is hidden whichever failure
                // callback runs.
                if (mRecyclerLayout != null) {
                    mRecyclerLayout.hideLoader();
                }
            }
        });
    }

    private void renderData(GroupCategory[] groupCategories) {
        // An empty array shows the no-content view and leaves mDataset untouched; after refresh it
        // is already cleared, so the screen is empty.
        if (groupCategories.length == 0) {
            if (mRecyclerLayout != null) {
                mRecyclerLayout.showNoContentView();
            }
        } else {
            // This appends rather than replaces, so refresh must clear mDataset first to avoid
            // duplicate rows.
            Collections.addAll(mDataset, groupCategories);
            mAdapter.notifyDataSetChanged();
            if (mRecyclerLayout != null) {
                mRecyclerLayout.hideNoContentView();
            }
        }
        // Both branches end here, clearing the loading flag and hiding the loader.
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.hideLoader();
        }
    }

    /**
     * Intentionally empty: all categories come from the one getData call made in onCreate or
     * refresh.
     */
    @Override
    public void onNextPage() {
    }

    @Override
    public void refresh() {
        // Clearing before getData means the re-fetched categories are not appended after the old
        // ones.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

}
