/*
 * Provides the shared paging flow for fragments that show a RecyclerLayout. A subclass sets
 * mAdapter and mRecyclerLayout, calls finishViewInit to connect them, and implements getData to
 * fetch a page. Each fetch starts by marking the layout as loading and ends with finishRenderData
 * on success or onGetDataFailureComplete on failure. mCurrentPage starts at 1, only
 * finishRenderData advances it, and refresh resets it; getBaseRequestParams turns it and
 * mLoadLimit into request parameters.
 */
package com.dalrador.androidnative.core.fragments;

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

public abstract class RecyclerDalradorFragment extends BaseDalradorFragment implements RecyclerLayoutListener {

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
    /**
     * Set to LOAD_LIMIT in onCreate; a subclass can overwrite it after calling super.onCreate.
     */
    protected int mLoadLimit;
    /**
     * Kept so enableTabFragmentMode can be called before the layout exists; finishViewInit applies
     * it to the layout.
     */
    protected boolean mTabFragmentMode = false;

    //-----------------------------------

    // Abstract methods

    @Override
    public abstract void onNextPage();

    //-----------------------------------

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: ");
        mLoadLimit = LOAD_LIMIT;
    }

    //-----------------------------------

    // Overrides and Setup

    protected void finishViewInit() {
        // This check only logs, so mRecyclerLayout must be set before finishViewInit is called.
        if(mRecyclerLayout == null) {
            DLog.e("RecyclerLayout is null in `finishViewInit` call. Did you forget to initialize your RecyclerLayout in your Activity's `initViews` method?");
        }

        // Registers this fragment as the layout's RecyclerLayoutListener, which makes onNextPage
        // the layout's callback for loading more.
        mRecyclerLayout.setListener(this);

        // Setup recyclerView adapter
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);

        mRecyclerLayout.setTabFragmentMode(mTabFragmentMode);

    }

    /**
     * Disabling turns off swipe refresh, stops loading, ends pagination and shows the no-content
     * view. Enabling turns swipe refresh and pagination back on and hides the no-content view, but
     * does not start a fetch.
     */
    public void setFeatureEnabled(boolean featureEnabled) {
        if (featureEnabled) {
            mRecyclerLayout.getSwipeRefreshLayout().setEnabled(true);
            mRecyclerLayout.setPaginationEnded(false);
            mRecyclerLayout.hideNoContentView();
        } else {
            mRecyclerLayout.getSwipeRefreshLayout().setEnabled(false);
            mRecyclerLayout.hideLoader();
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.setPaginationEnded(true);
            mRecyclerLayout.showNoContentView();
        }
    }

    //-----------------------------------

    // Network

    /**
     * Method where you need to get the data you want to render and set it into the adapters dataset
     */
    protected void getData() {
        mRecyclerLayout.setLoadingData(true);
    }

    /**
     * Only logs the error and shows the message as a long toast. Resetting the loading state is
     * left to onGetDataFailureComplete.
     */
    protected void onGetDataFailure(String tag, int statusCode, String responseString, String message) {
        Log.e("RecyclerDalradorActivity", "Error getting data from endpoint: " + tag);
        Log.e("RecyclerDalradorActivity", "statusCode: " + statusCode + " with response: " + responseString);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Pagination is ended here, so scrolling does not retry a failed page; refresh reopens
     * pagination.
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
        // A response with no paginator leaves pagination open, and a null response closes it. For
        // example, page 3 with numPages 3 ends pagination, while page 2 of 3 does not.
        if (response != null && response.paginator != null) {

            if (mCurrentPage == response.paginator.numPages) {
                mRecyclerLayout.setPaginationEnded(true);
            }
        } else if (response == null) {
            mRecyclerLayout.setPaginationEnded(true);
        }

        // The check uses the adapter's total item count, not this page's size, so an empty later
        // page keeps the existing rows visible.
        if(mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }

        // Incremented after every render, including empty pages, so the next getData asks for the
        // following page.
        mCurrentPage++;
    }

    //-----------------------------------

    // Helpers

    private void showLoader() {
        mRecyclerLayout.showLoader();
    }

    protected Map<String, Object> getBaseRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // For example, page 2 with a limit of 10 gives {limit=10, page=2}.
        params.put("limit", mLoadLimit);
        params.put("page", mCurrentPage);
        return params;
    }

    //-----------------------------------

    // Refresh Fragment

    /**
     * This should be called each time the fragment should refresh it's content.
     * Resets the mCurrentPage to 1.
     */
    @Override
    public void refresh() {
        // Resets paging only; it neither clears the adapter nor fetches, so subclasses do that
        // after calling it.
        showLoader();
        mRecyclerLayout.setPaginationEnded(false);
        mCurrentPage = 1;
    }

    public void enableTabFragmentMode() {
        mTabFragmentMode = true;
        // Before finishViewInit runs, only the flag is stored.
        if(mRecyclerLayout != null) {
            mRecyclerLayout.setTabFragmentMode(true);
        }
    }
}
