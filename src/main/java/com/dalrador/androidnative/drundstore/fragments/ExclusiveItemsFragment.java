/*
 * Shows a paged list of exclusive store items, leaving out any item that has variants, and lets
 * the user change sort and categories through a filter screen. onCreateView ties a
 * StoreItemRecyclerAdapter to the shared mDataset. initialize loads the first page once,
 * onNextPage loads more, and refresh waits for any running load before clearing and reloading.
 * getData requests items from StoreRepository with the current sort and categories, and renderData
 * filters and appends them. A filter result replaces those settings and then refreshes.
 */
package com.dalrador.androidnative.drundstore.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Category;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.responses.StoreItemResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreFilterActivity;
import com.dalrador.androidnative.drundstore.adapters.StoreItemRecyclerAdapter;
import com.dalrador.androidnative.drundstore.repositories.StoreRepository;
import com.dalrador.androidnative.drundstore.utils.StoreUtils;
import com.dalrador.androidnative.drundstore.views.FilterSortView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class ExclusiveItemsFragment extends RecyclerDalradorFragment {

    /**
     * The adapter shares this list by reference. renderData appends to it and refresh clears it.
     */
    private ArrayList<StoreItem> mDataset;
    private FilterSortView mFilterSortView;

    private Filter mCurrentSort;
    /**
     * Created empty in onCreate rather than left null, so the first request and the filter screen
     * both receive an empty category list.
     */
    private ArrayList<Category> mSelectedCategories;

    public static ExclusiveItemsFragment newInstance(){
        return new ExclusiveItemsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataset = new ArrayList<StoreItem>();
        mSelectedCategories = new ArrayList<Category>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //root view
        View rootView = inflater.inflate(R.layout.fragment_exclusive_items, container, false);

        //get recycler layout
        mRecyclerLayout = (RecyclerLayout) rootView.findViewById(R.id.store_exclusive_items_recyclerView);

        //enable refresh layout
        mRecyclerLayout.getSwipeRefreshLayout().setEnabled(true);

        //initialize adapter
        StoreItemRecyclerAdapter adapter = new StoreItemRecyclerAdapter(mDataset);
        mAdapter = adapter;

        //get filter button
        mFilterSortView = (FilterSortView) rootView.findViewById(R.id.store_exclusive_items_filter_select);
        mFilterSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result returns through onActivityResult under the FILTER_INTENT code.
                Intent i = StoreFilterActivity.newIntent(getContext(),mSelectedCategories,mCurrentSort, StoreUtils.getExclusiveItemsSorts(getContext()));
                startActivityForResult(i,RequestCodes.FILTER_INTENT.getCode());
            }
        });

        if(getContext()!=null){
            // Relevance is the default sort. It is set only when no sort exists yet, so a rebuilt
            // view keeps the user's earlier choice.
            if(mCurrentSort == null){
                mCurrentSort = StoreUtils.getRelevanceSort(getContext());
            }
            mFilterSortView.setText(mCurrentSort.displayName);
        }

        //initialize recycler view
        finishViewInit();

        return rootView;
    }

    @Override
    public void initialize() {
        // The first page is fetched only on the first initialize call, and later calls do nothing.
        if(!mIsInitialized) {
            getData();
            mIsInitialized = true;
        }
    }

    @Override
    public void getData() {
        super.getData();
        Map<String, Object> params = getBaseRequestParams();

        CustomHttpResponseHandler handler = new CustomHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                DLog.d(TAG + "onSuccess: " + response);
                StoreItemResponse r = Dalrador.mGson.fromJson(response, StoreItemResponse.class);
                renderData(r);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.d(TAG + "onFailure: ");
                // The error message comes from resources, so the report is skipped when the
                // fragment has no context.
                if(getContext()!=null) {
                    onGetDataFailure("StoreRepository.getStorePointsBundles()", statusCode, response, getResources().getString(com.dalrador.androidnative.core.R.string.events__event_list__get_events_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        };

        //make get data call
        StoreRepository.getInstance().getExclusiveItems(params,mSelectedCategories,mCurrentSort,handler);
    }

    protected void renderData(StoreItemResponse r){
        // An empty or missing page adds nothing, but finishRenderData runs in either case.
        if(r.data == null || r.data.size() == 0){
            //do nothing
        }else{
            //set data for recycler view
            int len = r.data.size();
            // Items with variants are dropped, so a page can add fewer rows than it returned. For
            // example, a page of 10 items where 3 have variants adds 7.
            for (int i = 0; i < len; i++) {
                //add to list of items if it doesn't have variants
                if(!r.data.get(i).hasVariants) {
                    mDataset.add(r.data.get(i));
                }
            }

            // A single notifyDataSetChanged after the loop covers every row appended from this
            // page.
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(r);
    }

    @Override
    public int getTitle() {
        return R.string.store__fragment_exclusive_merch_title;
    }

    @Override
    public void refresh(){
        // The loader appears at once, even when the refresh itself is deferred.
        mRecyclerLayout.showLoader();
        // While a load is running, refresh reposts itself every 100 ms on the calling thread's
        // looper; only an idle layout clears the list and fetches anew.
        if(!mRecyclerLayout.isLoadingData()){
            super.refresh();
            mDataset.clear();
            // Notifying after the clear keeps the RecyclerView's item count in step with the
            // emptied list.
            mAdapter.notifyDataSetChanged();
            getData();
        }else{
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExclusiveItemsFragment.this.refresh();
                }
            }, 100);
        }
    }

    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Replaces the whole list with the given array instead of appending, and applies no variant
     * filter.
     */
    public void renderData(StoreItem[] items){
        mDataset.clear();
        Collections.addAll(mDataset, items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and unmapped request codes give null and are skipped.
        if (resultCode == Activity.RESULT_OK) {
            RequestCodes responseCode = RequestCodes.fromInt(requestCode);
            if(responseCode != null) {

                switch (responseCode) {
                    case FILTER_INTENT:
                        // Even when the intent is null or has no extras, the refresh below still
                        // runs with the current settings.
                        if (data != null) {
                            if (data.hasExtra("child_data")) {
                                // The child_data extra holds the chosen sort as JSON and the data
                                // extra holds the categories as a JSON array. A missing extra
                                // leaves that setting unchanged.
                                mCurrentSort = Dalrador.mGson.fromJson(data.getStringExtra("child_data"), Filter.class);
                                mFilterSortView.setText(mCurrentSort.displayName);
                            }
                            if (data.hasExtra("data")) {
                                if(mSelectedCategories==null){
                                    mSelectedCategories = new ArrayList<Category>();
                                }
                                // Clearing first replaces the previous selection instead of
                                // merging with it.
                                mSelectedCategories.clear();
                                // The TypeToken gives Gson the generic list type, so it builds
                                // Category objects rather than maps.
                                Type type = new TypeToken<ArrayList<Category>>() {
                                }.getType();
                                mSelectedCategories.addAll(Dalrador.mGson.<ArrayList<Category>>fromJson(data.getStringExtra("data"),type));
                            }
                        }
                        //refresh
                        refresh();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
