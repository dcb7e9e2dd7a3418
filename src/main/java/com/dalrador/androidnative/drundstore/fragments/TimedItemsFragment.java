/*
 * Lists time-limited store items, narrowed by selected categories and ordered by a sort chosen in
 * StoreFilterActivity, on top of the shared recycler fragment's paging. getData sends the base
 * request parameters with the categories and sort to getTimedItems, and renderData appends only
 * items without variants to mDataset, which the adapter reads directly. Tapping the filter view
 * opens StoreFilterActivity with the current selections; its result replaces the sort and/or
 * categories and triggers a refresh. refresh clears the list and reloads, deferring itself while a
 * load runs, and back presses close the activity only when the list is scrolled to the top.
 */
package com.dalrador.androidnative.drundstore.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.Category;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.responses.StoreItemResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreFilterActivity;
import com.dalrador.androidnative.drundstore.adapters.StoreItemRecyclerAdapter;
import com.dalrador.androidnative.drundstore.repositories.StoreRepository;
import com.dalrador.androidnative.drundstore.utils.StoreUtils;
import com.dalrador.androidnative.drundstore.views.FilterSortView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

/**
 * The type Timed items fragment.
 */
public class TimedItemsFragment extends RecyclerDalradorFragment implements Callbacks.BackStackUtils {
    private ArrayList<StoreItem> mDataset;
    private FilterSortView mFilterSortView;

    private ArrayList<Category> mSelectedCategories;
    private Filter mCurrentSort;

    /**
     * New instance of the timed items fragment.
     *
     * @return A new instance of TimedItemsFragment
     */
    public static TimedItemsFragment newInstance() {
        return new TimedItemsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Init the dataset
        mDataset = new ArrayList<>();

        //Setup the adapter.
        mAdapter = new StoreItemRecyclerAdapter(mDataset);

        //Init the selected categories.
        mSelectedCategories = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_timed_items, container, false);

        mRecyclerLayout = rootView.findViewById(R.id.store_timed_items_recyclerView);
        // Turns on pull-to-refresh for this list.
        mRecyclerLayout.getSwipeRefreshLayout().setEnabled(true);
        mFilterSortView = rootView.findViewById(R.id.store_timed_items_filter_select);

        mFilterSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(StoreFilterActivity.newIntent(
                        TimedItemsFragment.this.getContext(),
                        TimedItemsFragment.this.mSelectedCategories,
                        TimedItemsFragment.this.mCurrentSort,
                        StoreUtils.getTimedItemsSorts(TimedItemsFragment.this.getContext())
                ), RequestCodes.FILTER_INTENT.getCode());
            }
        });

        if(this.getContext() != null){
            if(mCurrentSort == null){
                // Only filled when null, so a sort chosen earlier survives recreation of the view.
                mCurrentSort = StoreUtils.getRelevanceSort(this.getContext());
            }
            mFilterSortView.setText(mCurrentSort.displayName);
        }

        finishViewInit();

        return rootView;
    }

    @Override
    public void refresh() {
        // The loader is shown before the busy check, so it appears even when the refresh is
        // deferred.
        mRecyclerLayout.showLoader();
        // While a load is still running, the whole refresh is retried every 100 ms until
        // isLoadingData reports false, so clearing the list never overlaps a pending response.
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            // Cleared before getData, so the new first page is appended to an empty list.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            // Retry once the current load has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimedItemsFragment.this.refresh();
                }
            }, 100);
        }
    }

    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Render data.
     *
     * @param response the response
     */
    protected void renderData(StoreItemResponse response) {
        // response itself must not be null; a null parse result throws here and is caught in
        // getData's success handler, which reports it and ends the load.
        if (response.data != null && response.data.size() != 0) {
            int size = response.data.size();
            for (int i = 0; i < size; i++) {
                //only items without variants should be displayed
                if (!response.data.get(i).hasVariants) {
                    mDataset.add(response.data.get(i));
                }
            }

            // The adapter is notified even when every item had variants, e.g. a page of 20 items
            // with 5 variant items adds 15.
            mAdapter.notifyDataSetChanged();
        }

        // Called for every response, including empty pages and pages whose items were all filtered
        // out.
        finishRenderData(response);
    }

    @Override
    public void initialize() {
        if (!mIsInitialized) {
            // Loads the first page with the default relevance sort and no categories unless the
            // filter screen has already returned.
            getData();
            mIsInitialized = true;
        }
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                // Parse and render errors are reported, and loading ends as on a failure.
                try {
                    renderData(Dalrador.mGson.fromJson(response, StoreItemResponse.class));
                } catch (Exception e) {
                    RavenUtils.reportError(e, null);
                    onGetDataFailureComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // getResources needs an attached context, so a failure arriving after detach is
                // dropped.
                if(TimedItemsFragment.this.getContext() != null){
                    onGetDataFailure("StoreRepository.getStorePointsBundles()", statusCode, response, getResources().getString(com.dalrador.androidnative.core.R.string.events__event_list__get_events_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        };

        // The current categories and sort are sent with every page, so paging keeps the active
        // filters.
        StoreRepository.getInstance().getTimedItems(params, mSelectedCategories, mCurrentSort, responseHandler);
    }

    @Override
    public int getTitle() {
        return R.string.store__fragment_time_limited_merch_title;
    }

    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        // An offset of 0 or less means the list is at its top.
        return this.mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldCloseActivityOnBackPressed) {
        //Do nothing for now.
    }

    @Override
    public void handleBackButtonPressed() {
        // The host activity is told to close and handed the back press only when the list is at
        // the top and the activity implements BackStackUtils; otherwise the press is ignored here.
        if (this.shouldCloseActivityOnBackPressed() && this.getActivity() != null && this.getActivity() instanceof Callbacks.BackStackUtils) {
            ((Callbacks.BackStackUtils) this.getActivity()).setShouldCloseActivityOnBackPressed(true);
            this.getActivity().onBackPressed();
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
