/*
 * Shows a paged, filterable list of auction items and keeps each item's bid flag current.
 * onCreateView ties the adapter to the shared mDataset, wires the filter button, and registers a
 * local broadcast receiver for placed bids. initialize fetches the first page once, onNextPage
 * fetches more, and refresh waits for any running load before clearing the list and fetching
 * again. getData asks StoreRepository for auction items using the current sort and categories, and
 * renderData appends each page. A filter result from onActivityResult replaces the sort and
 * categories and then triggers refresh.
 */
package com.dalrador.androidnative.drundstore.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Category;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.responses.StoreItemResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreFilterActivity;
import com.dalrador.androidnative.drundstore.adapters.StoreItemAuctionRecyclerAdapter;
import com.dalrador.androidnative.drundstore.repositories.StoreRepository;
import com.dalrador.androidnative.drundstore.utils.StoreUtils;
import com.dalrador.androidnative.drundstore.views.FilterSortView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class AuctionsFragment extends RecyclerDalradorFragment {

    /**
     * The adapter shares this list by reference. renderData appends pages to it, refresh clears
     * it, and the bid receiver changes items in place.
     */
    private ArrayList<StoreItem> mDataset;
    private FilterSortView mFilterSortView;
    private StoreRepository mRepo;
    /**
     * The sort sent with every request. It is set to the default auctions sort on the first view
     * creation and later replaced by the filter screen's result.
     */
    private Filter mCurrentSort;
    /**
     * The categories sent with every request. This stays null until the filter screen first
     * returns category data.
     */
    private ArrayList<Category> mSelectedCategories;
    private BroadcastReceiver mAuctionBidPlacedBroadcastReceiver;

    public static AuctionsFragment newInstance(){
        return new AuctionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepo = StoreRepository.getInstance();
        // The list is created in onCreate rather than onCreateView, so a rebuilt view gets a new
        // adapter over the same items.
        mDataset = new ArrayList<StoreItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //derive root
        View rootView = inflater.inflate(R.layout.fragment_auction, container, false);

        mRecyclerLayout = (RecyclerLayout) rootView.findViewById(R.id.store_auction_recycler_layout);
        mRecyclerLayout.getSwipeRefreshLayout().setEnabled(true);

        //initialize recycler
        StoreItemAuctionRecyclerAdapter adapter = new StoreItemAuctionRecyclerAdapter(mDataset);
        // The adapter is stored in the base-class field so that refresh, renderData and the bid
        // receiver can notify it.
        mAdapter = adapter;

        //set on click for filter
        mFilterSortView = (FilterSortView) rootView.findViewById(R.id.store_auction_filter_select);
        mFilterSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an attached context no intent can be built, so the click does nothing.
                if(getContext()!=null){
                    // The chosen sort and categories come back through onActivityResult under the
                    // FILTER_INTENT code.
                    Intent i = StoreFilterActivity.newIntent(getContext(),mSelectedCategories,mCurrentSort,StoreUtils.getAuctionsSorts(getContext()));
                    startActivityForResult(i,RequestCodes.FILTER_INTENT.getCode());
                }
            }
        });

        if(getContext()!=null) {
            // The default is applied only when no sort exists yet, so a sort picked earlier
            // survives a view rebuild.
            if(mCurrentSort == null){
                mCurrentSort = StoreUtils.getDefaultAuctionsSort(getContext());
            }
            mFilterSortView.setText(mCurrentSort.displayName);

            //register broadcast receiver, dropping the one from an earlier view
            if(mAuctionBidPlacedBroadcastReceiver != null){
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAuctionBidPlacedBroadcastReceiver);
            }
            // When a bid-placed broadcast arrives, the matching item is marked as bid on by this
            // membership and only that row is redrawn.
            mAuctionBidPlacedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // A value of -1 means the broadcast carried no id extra, so it is ignored.
                    int auctionId = intent.getIntExtra("id", -1);
                    if (auctionId != -1) {
                        //get position in adapter
                        int count = mDataset.size();
                        for (int i = 0; i < count; i++) {
                            // Null entries are skipped. The loop breaks at the first id match, so
                            // when ids are duplicated only the first matching item is updated.
                            if (mDataset.get(i) != null) {
                                if (mDataset.get(i).id == auctionId) {
                                    //update item
                                    StoreItem item = mDataset.get(i);
                                    // An item without bid data is left as it is and its row is not
                                    // redrawn.
                                    if (item.bids != null) {
                                        item.bids.membershipHasBid = true;
                                        mDataset.set(i, item);
                                        mAdapter.notifyItemChanged(i);
                                    }
                                    //break
                                    break;
                                }
                            }
                        }
                    }
                }
            };
            // The receiver listens only for the bid-placed action on the app-local broadcast bus,
            // and onDestroy unregisters it.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAuctionBidPlacedBroadcastReceiver,
                    new IntentFilter("com.dalrador.checkout.auction.bid.placed"));
        }

        //initialize recycler view with finishViewInit()
        finishViewInit();

        return rootView;
    }


    @Override
    public void refresh(){
        DLog.d(TAG + "refresh: ");
        // The loader is shown before the check, so it stays visible while a deferred refresh is
        // pending.
        mRecyclerLayout.showLoader();
        // While a load is in progress, refresh reposts itself every 100 ms until isLoadingData
        // reports false; only then is the list cleared and the first page requested.
        if(!mRecyclerLayout.isLoadingData()){
            super.refresh();
            mDataset.clear();
            // notifyDataSetChanged must follow the clear. Otherwise the RecyclerView still holds
            // the old item count and could try to bind positions past the end of the emptied list.
            mAdapter.notifyDataSetChanged();
            getData();
        }else{
            // A Handler built with no arguments uses the current thread's looper, so the retry
            // runs on that same thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AuctionsFragment.this.refresh();
                }
            }, 100);
        }
    }

    @Override
    public void onNextPage() {
        // Each call fetches another page with the current sort and categories, and renderData
        // appends it below the rows already shown.
        getData();
    }

    @Override
    public void initialize() {
        // The mIsInitialized flag ensures that repeated initialize calls fetch the first page only
        // once.
        if(!mIsInitialized) {
            getData();
            mIsInitialized = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops bid broadcasts from reaching a destroyed fragment. This step is
        // skipped when no context is available.
        if(getContext()!=null) {
            if(mAuctionBidPlacedBroadcastReceiver != null){
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAuctionBidPlacedBroadcastReceiver);
            }
        }
    }

    @Override
    public void getData() {
        super.getData();
        Map<String, Object> params = getBaseRequestParams();
        CustomHttpResponseHandler handler = new CustomHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                DLog.d(TAG + ": onSuccess: ");
                DLog.logLongResponse(" onSuccess: "+response);

                try{
                    // A body that fails to parse is reported with the raw response attached;
                    // nothing is rendered and loading ends as on a failure.
                    StoreItemResponse r = Dalrador.mGson.fromJson(response, StoreItemResponse.class);
                    renderData(r);
                }catch (Exception e){
                    HashMap<String, String> attr = new HashMap<>();
                    attr.put("response", response);
                    RavenUtils.reportError(new Exception("getData: Error: response returned unexpected result, " +
                            "expected: StoreItemResponse"), attr);
                    DLog.logLongResponse(response);
                    onGetDataFailureComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // The error text is read from resources, which needs an attached context, so a
                // detached fragment skips this report.
                if(getContext()!=null) {
                    onGetDataFailure(Endpoints.getStoreAuctions(), statusCode, response, getResources().getString(R.string.store__auction_list__get_auctions_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        };

        // The sort and categories are read at call time, so a filter change made during a load
        // affects only later requests.
        StoreRepository.getInstance().getAuctionItems(params,mSelectedCategories,mCurrentSort,handler);
    }

    protected void renderData(StoreItemResponse r){
        // An empty or missing page adds nothing. Otherwise items are appended rather than
        // replaced, so pages pile up until refresh clears the list; finishRenderData runs in both
        // cases.
        if(r.data == null || r.data.size() == 0){
            //do nothing
        }else{
            //set data for recycler view
            mDataset.addAll(r.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(r);
    }

    @Override
    public int getTitle() {
        return R.string.store__fragment_auctions_title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and request codes that RequestCodes.fromInt cannot map
        // return null and are skipped.
        if (resultCode == Activity.RESULT_OK) {
            RequestCodes responseCode = RequestCodes.fromInt(requestCode);
            if(responseCode != null) {

                switch (responseCode) {
                    case FILTER_INTENT:
                        // Even when the result intent is null or has neither extra, the refresh
                        // below still runs with the settings already held.
                        if (data != null) {
                            if (data.hasExtra("child_data")) {
                                // The child_data extra holds the chosen sort as JSON and the data
                                // extra holds the selected categories as a JSON array. When either
                                // is missing, that setting keeps its old value.
                                mCurrentSort = Dalrador.mGson.fromJson(data.getStringExtra("child_data"), Filter.class);
                                mFilterSortView.setText(mCurrentSort.displayName);
                            }
                            if (data.hasExtra("data")) {
                                if(mSelectedCategories==null){
                                    mSelectedCategories = new ArrayList<Category>();
                                }
                                // Clearing before adding replaces the old selection rather than
                                // merging with it.
                                mSelectedCategories.clear();
                                // The TypeToken supplies the generic list type, so Gson builds
                                // Category objects instead of plain maps.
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
