package com.dalrador.androidnative.core.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;
import com.dalrador.androidnative.core.util.DLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for activities showing a paged list. Subclasses set mRecyclerLayout and mAdapter and then
 * call finishViewInit. getData marks loading, and finishRenderData closes out a page and advances
 * mCurrentPage.
 */
public abstract class RecyclerDalradorActivity extends BaseDalradorActivity implements RecyclerLayoutListener {

    //-----------------------------------

    // Constants
    private static final int LOAD_LIMIT = 10;

    //-----------------------------------

    // Views
    protected RecyclerLayout mRecyclerLayout;
    protected RecyclerView.Adapter mAdapter;

    //-----------------------------------

    // Properties
    protected int mCurrentPage = 1;
    protected int mLoadLimit;

    //-----------------------------------

    // Abstract methods

    @Override
    public abstract void onNextPage();

    //-----------------------------------

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default page size. Subclasses change it after calling super.onCreate.
        mLoadLimit = LOAD_LIMIT;
    }

    //-----------------------------------

    // Setup

    protected void finishViewInit() {
        if (mRecyclerLayout == null) {
            DLog.e("RecyclerLayout is null in `finishViewInit` call. Did you forget to initialize your RecyclerLayout in your Activity's `initViews` method?");
        }

        mRecyclerLayout.setListener(this);

        // Setup recyclerView adapter
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
    }

    //-----------------------------------

    // Network

    /**
     * Method where you need to get the data you want to render and set it into the adapters dataset
     */
    protected void getData() {
        mRecyclerLayout.setLoadingData(true);
    }

    protected void onGetDataFailure(String tag, int statusCode, String responseString, String message) {
        Log.e("RecyclerDalradorActivity", "Error getting data from endpoint: " + tag);
        Log.e("RecyclerDalradorActivity", "statusCode: " + statusCode + " with response: " + responseString);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Pagination ends after a failure, so no more pages are requested until refresh reopens it.
     */
    protected void onGetDataFailureComplete() {
        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.setPaginationEnded(true);
        mRecyclerLayout.hideLoader();
    }

    //-----------------------------------

    // End of data handling
    protected void finishRenderData(BasePaginatedResponse response) {
        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();
        if (response != null && response.paginator != null) {
            if (mCurrentPage == response.paginator.numPages) {
                mRecyclerLayout.setPaginationEnded(true);
            }
        } else if (response == null) {
            mRecyclerLayout.setPaginationEnded(true);
        }

        if (mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }

        mCurrentPage++;
    }

    //-----------------------------------

    // Helpers

    /**
     * Built from the current state. With the defaults this gives limit=10 and page=1.
     */
    protected Map<String, Object> getBaseRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", mLoadLimit);
        params.put("page", mCurrentPage);
        return params;
    }

    //-----------------------------------

    // Refresh

    /**
     * Resets the loader, pagination and mCurrentPage to 1. Subclasses clear their own data and
     * reload after calling super.
     */
    @Override
    public void refresh() {
        mRecyclerLayout.showLoader();
        mRecyclerLayout.setPaginationEnded(false);
        mCurrentPage = 1;
    }
}
