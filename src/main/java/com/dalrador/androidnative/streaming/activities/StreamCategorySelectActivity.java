/*
 * Shows the stream categories of the current membership's community and hands the one the user
 * taps back to the calling activity as JSON. onCreate builds the backing list and adapter, wires
 * the list view to them, then shows a fading loader and starts the request. The activity and the
 * adapter share one list object, so every change is made in place and followed by
 * notifyDataSetChanged. The refresh menu action repeats the loader-and-request cycle. Back and up
 * both finish without a result.
 */
package com.dalrador.androidnative.streaming.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.StreamCategory;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.adapters.StreamCategorySelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class StreamCategorySelectActivity extends BaseDalradorActivity {

    /**
     * Read once in onCreate. Its community id scopes the first category request and every refresh.
     */
    private DalradorMembership mCurrentMembership;

    private ListView mCategoryListView;
    private StreamCategorySelectAdapter mCategoryListViewAdapter;

    private RelativeLayout mCategoryLoaderView;

    /**
     * The adapter holds this same list, so it is cleared and refilled but never reassigned; a new
     * list would leave the adapter showing the old one.
     */
    private List<StreamCategory> mStreamCategoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_category_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_category_list);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // This must be set before getCategories runs, because the request reads the community id
        // from it.
        mCurrentMembership = Dalrador.getMembership();

        // initVars must run before finishViewInit, because the adapter it creates is what gets
        // attached to the list view.
        initVars();
        initViews();
        initViewClickListeners();
        finishViewInit();

        showLoader();
        getCategories();
    }

    private void initVars() {
        mStreamCategoryList = new ArrayList<>();
        mCategoryListViewAdapter = new StreamCategorySelectAdapter(this, this.mStreamCategoryList);
    }

    private void initViews() {
        this.mCategoryListView = (ListView) findViewById(R.id.category_list_view);
        this.mCategoryLoaderView = (RelativeLayout) findViewById(R.id.category_list_loader_container);
    }

    private void initViewClickListeners() {

        this.mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped position indexes the adapter's data, and returnData closes the screen
                // right away.
                returnData(mCategoryListViewAdapter.getData(position));
            }
        });
    }

    private void finishViewInit() {
        this.mCategoryListView.setAdapter(mCategoryListViewAdapter);
    }

    private void getCategories() {

        // Clearing before the request removes stale rows while the loader shows. If the request
        // fails, the list stays empty.
        mStreamCategoryList.clear();
        mCategoryListViewAdapter.notifyDataSetChanged();

        Map<String, Object> params = new HashMap<>();
        params.put("community_id", mCurrentMembership.getCommunityId());
        params.put("type", "S");

        Request.get(this, "community/categories/", params, new CustomHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {

                // Cleared again so that a refresh started while an earlier request is still
                // pending does not append both responses; the last response to arrive wins.
                mStreamCategoryList.clear();
                // The response is parsed as a JSON array of StreamCategory; an array of three
                // objects leaves the list with exactly three entries.
                Collections.addAll(mStreamCategoryList, Dalrador.mGson.fromJson(response, StreamCategory[].class));
                mCategoryListViewAdapter.notifyDataSetChanged();
                hideLoader();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // On failure the loader is hidden, the cleared list stays empty and a short toast
                // reports the error.
                DLog.i("onFailure for getCategories.");
                DLog.i(response);
                hideLoader();

                Toast.makeText(
                        StreamCategorySelectActivity.this,
                        R.string.streams__broadcaster_category_list__error_retrieving_list,
                        Toast.LENGTH_SHORT
                ).show();
            }

            @Override
            protected void onFailureCompletion() {
            }
        });
    }


    private void returnData(StreamCategory category) {

        Intent returnIntent = new Intent();
        // The caller gets the category back only as a JSON string under the "category" extra and
        // must parse it again.
        returnIntent.putExtra("category", Dalrador.mGson.toJson(category));

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void showLoader() {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // hideLoader leaves the view GONE, so it has to be made visible before the fade-in can
        // show anything.
        mCategoryLoaderView.setVisibility(View.VISIBLE);
        mCategoryLoaderView.animate().setDuration(shortAnimTime).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCategoryLoaderView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoader() {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mCategoryLoaderView.animate().setDuration(shortAnimTime).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is applied only after the fade-out ends, so the loader stops taking space
                // and touches once it is invisible.
                mCategoryLoaderView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult means the caller receives RESULT_CANCELED and no "category"
        // extra.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            showLoader();
            getCategories();

        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every menu item is reported as handled, including ids not matched above.
        return true;
    }
}
