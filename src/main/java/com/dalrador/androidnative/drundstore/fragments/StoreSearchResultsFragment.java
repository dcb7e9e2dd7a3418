/*
 * Shows store search results for a text query, narrowed by selected categories and ordered by a
 * sort chosen in StoreFilterActivity, on top of the shared recycler fragment's paging.
 * setSearchQuery stores the query and refreshes; getData sends the query with the base request
 * parameters, the categories and the sort, and renderData appends each page to mDataset and
 * updates the result count. Tapping the filter view opens StoreFilterActivity with the current
 * selections, and its result replaces the sort and/or categories and triggers a refresh. refresh
 * clears the list and reloads, deferring itself while a load is still running.
 */
package com.dalrador.androidnative.drundstore.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.models.Category;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.StoreResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreFilterActivity;
import com.dalrador.androidnative.drundstore.adapters.StoreItemResultRecyclerAdapter;
import com.dalrador.androidnative.drundstore.repositories.StoreRepository;
import com.dalrador.androidnative.drundstore.utils.StoreUtils;
import com.dalrador.androidnative.drundstore.views.FilterSortView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StoreSearchResultsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StoreSearchResultsFragment extends RecyclerDalradorFragment {
    private StoreRepository mRepo;
    private String mSearchQuery;
    private TextView mResultCount;
    private ArrayList<StoreItem> mDataset;

    private FilterSortView mFilterSortView;

    /**
     * Stays null until the filter screen returns categories, and is passed as it is to the filter
     * screen and to searchStore.
     */
    private ArrayList<Category> mSelectedCategories;
    /**
     * Defaults to the relevance sort in onCreateView; afterwards it is set only from the filter
     * screen's result.
     */
    private Filter mCurrentSort;

    public StoreSearchResultsFragment() {
        //Must have default constructor.
    }

    /**
     * Instantiates a new Store search results fragment.
     *
     * @return the store search results fragment
     */
    public static StoreSearchResultsFragment newInstance() {
        return new StoreSearchResultsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRepo = StoreRepository.getInstance();
        mDataset = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_store_search_results, container, false);

        mResultCount = rootView.findViewById(R.id.store_search_result_fragment_result_count);
        mRecyclerLayout = rootView.findViewById(R.id.store_search_result_fragment_recycler_layout);

        //Setup the adapter.
        mAdapter = new StoreItemResultRecyclerAdapter(mDataset);
        mFilterSortView = rootView.findViewById(R.id.store_search_result_filter_select);

        mFilterSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is checked here because the intent and the sort list both need one.
                if (StoreSearchResultsFragment.this.getContext() != null) {
                    startActivityForResult(StoreFilterActivity.newIntent(
                            StoreSearchResultsFragment.this.getContext(),
                            StoreSearchResultsFragment.this.mSelectedCategories,
                            StoreSearchResultsFragment.this.mCurrentSort,
                            StoreUtils.getExclusiveItemsSorts(StoreSearchResultsFragment.this.getContext())
                    ), RequestCodes.FILTER_INTENT.getCode());
                }
            }
        });

        if(this.getContext() != null){
            // Only filled when null, so a sort chosen earlier survives recreation of the view.
            if(mCurrentSort == null){
                mCurrentSort = StoreUtils.getRelevanceSort(this.getContext());
            }
            mFilterSortView.setText(mCurrentSort.displayName);
        }

        finishViewInit();

        return rootView;
    }

    @Override
    public void initialize() {
        if (!mIsInitialized) {
            // Loads the first page with whatever query is set at that point, which may still be
            // null.
            getData();
            mIsInitialized = true;
        }
    }

    @Override
    protected void getData() {
        super.getData();

        // The cast requires getBaseRequestParams to return a HashMap; the query goes in under q.
        HashMap<String, Object> params = (HashMap<String, Object>)getBaseRequestParams();
        params.put("q", mSearchQuery);

        StoreRepository.getInstance().searchStore(params, mSelectedCategories, mCurrentSort, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                StoreResponse mResponse = Dalrador.mGson.fromJson(responseString, StoreResponse.class);
                renderData(mResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                if (StoreSearchResultsFragment.this.getContext() != null) {
                    onGetDataFailure("https://api.store.example/v3.1.0/store/", statusCode, responseString, getResources().getString(R.string.store__search__get_search_results_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Render data about the result set
     *
     * @param response the response
     */
    public void renderData(StoreResponse response) {
        if (response != null && response.data != null) {
            // Items of the array are appended in order after those already loaded.
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        // The count shows how many items are loaded so far, e.g. 40 after two pages of 20, not a
        // total from the server.
        mResultCount.setText(String.format(this.getString(R.string.store__search_results_count), mDataset.size()));

        finishRenderData(response);
    }

    /**
     * Sets the search query and reloads the results.
     *
     * @param query the query
     */
    public void setSearchQuery(String query) {
        this.mSearchQuery = query;

        // Every query change clears the list and reloads from the first page.
        refresh();
    }


    @Override
    public int getTitle() {
        return R.string.store__search__window_title;
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        mRecyclerLayout.showLoader();
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            // Retry once the current load has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StoreSearchResultsFragment.this.refresh();
                }
            }, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unknown request codes leave the filters unchanged and do not
        // refresh.
        if (resultCode == Activity.RESULT_OK) {
            RequestCodes code = RequestCodes.fromInt(requestCode);
            if (code != null) {
                switch (code) {
                    case FILTER_INTENT:
                        if(data != null) {
                            if (data.hasExtra("child_data")) {
                                // child_data carries the chosen sort as JSON, which replaces the
                                // current sort and its label.
                                mCurrentSort = Dalrador.mGson.fromJson(data.getStringExtra("child_data"), Filter.class);
                                mFilterSortView.setText(mCurrentSort.displayName);
                            }

                            if (data.hasExtra("data")) {
                                if (mSelectedCategories == null) {
                                    mSelectedCategories = new ArrayList<>();
                                }

                                // The list is emptied and refilled rather than replaced, so every
                                // holder of this list sees the new selection.
                                mSelectedCategories.clear();

                                Type listType = new TypeToken<ArrayList<Category>>(){}.getType();
                                ArrayList<Category> categories = Dalrador.mGson.fromJson(data.getStringExtra("data"), listType);
                                mSelectedCategories.addAll(categories);
                            }
                        }

                        // Runs even when no data came back, reloading with the filters unchanged.
                        refresh();
                        break;
                }
            }
        }
    }
}
