/*
 * Shows a paged list of either past orders or past bids, chosen by the bid flag, inside the
 * recycler layout inherited from the base fragment. onCreate builds the shared row list, and
 * onCreateView hands that list to the adapter. The first onStart then calls refresh, which clears
 * the list and calls getData. Each later page arrives through onNextPage, which calls getData
 * again. getData picks the orders or bids endpoint from the flag, parses the reply with the shared
 * Gson instance, and appends the parsed items to the list before passing the response to the base
 * class's finishRenderData. Tapping a row opens a receipt activity for that order or bid.
 */
package com.dalrador.androidnative.checkout.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.activities.OrderReceiptActivity;
import com.dalrador.androidnative.checkout.adapters.OrderViewRecyclerAdapter;
import com.dalrador.androidnative.checkout.models.OrderHistoryResponse;
import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.models.responses.BidInformationResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

/**
 * A fragment that implements a RecyclerView with infinite scroll to display an a list of past
 * orders and theirs statuses.
 */
public class OrderHistoryFragment extends RecyclerDalradorFragment {

    /**
     * Chooses bid history over order history for both the title and the endpoint. It is read on
     * every getTitle and getData call, so setIsBids has to be called before the first onStart for
     * the first page to come from the right endpoint.
     */
    private boolean mIsBids = false;
    /**
     * Single row list shared with the adapter. It holds order or bid models depending on the mode,
     * gets appended to once per page, and is emptied on refresh.
     */
    private ArrayList<Object> mDataset;
    /**
     * Lets only the first onStart load data, so coming back to the fragment keeps the rows already
     * shown.
     */
    private boolean mFirstStart = true;

    /**
     * Creates a new instance
     *
     * @return
     *      an instance of {@link #OrderHistoryFragment()}
     */
    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    /**
     * Set the value stating if the fragment is the bid history or not
     * @param isBids
     *      {@code boolean} stating if the fragment is bid history or not
     */
    public void setIsBids(boolean isBids) {
        mIsBids = isBids;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onCreateView, which runs after onCreate, gives this same list to the
        // adapter, and every later page is added to it.
        mDataset = new ArrayList<>();
    }

    @Override
    public void initialize() {
        // Marks the fragment ready without loading anything; the first load starts from onStart.
        mIsInitialized = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mFirstStart) {
            refresh();
            mFirstStart = false;
        }
    }

    @Override
    public int getTitle() {
        if (mIsBids) {
            return R.string.checkout__bid_history__title;
        } else {
            return R.string.checkout__order_history__title;
        }
    }

    @Override
    public void onNextPage() {
        // Later pages go through getData without clearing, so they extend the rows already loaded.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.order_history_recycler_layout);
        // The empty-state button that opens the store is offered only when the store module is
        // loaded; otherwise the empty view has no action.
        if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.STORE)) {
            mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
                @Override
                public void onButtonClicked() {
                    if (getContext() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The store activity is addressed by its class name string, so this code
                        // holds no compile-time reference to that class.
                        intent.setComponent(new ComponentName(getContext(),
                                "com.dalrador.androidnative.drundstore.activities.StoreActivity"));
                        getContext().startActivity(intent);
                    }
                }
            });
            mRecyclerLayout.showNoContentViewActionButton();
        }
        mRecyclerLayout.getSwipeRefreshLayout().setEnabled(true);

        mRecyclerLayout.getRecyclerView()
                .addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                        .showLastDivider()
                        .colorResId(R.color.divider_black)
                        .build());

        // Set onClick interfaces for bids and orders
        OrderViewRecyclerAdapter.BidClickInterface bidClickInterface = new OrderViewRecyclerAdapter.BidClickInterface() {
            @Override
            public void clicked(BidInformation bidInformation) {
                // A tap can arrive after the fragment is detached, when getContext returns null,
                // so nothing is started in that case.
                if (getContext() != null) {
                    getContext().startActivity(OrderReceiptActivity.newIntent(getContext(), bidInformation, false));
                }
            }
        };

        OrderViewRecyclerAdapter.OrderClickInterface orderClickInterface = new OrderViewRecyclerAdapter.OrderClickInterface() {
            @Override
            public void clicked(OrderInformation orderInformation) {
                if (getContext() != null) {
                    getContext().startActivity(OrderReceiptActivity.newIntent(getContext(), orderInformation, false));
                }
            }
        };

        // The adapter receives the shared list and both click handlers, one for each row model
        // type.
        mAdapter = new OrderViewRecyclerAdapter(mDataset, orderClickInterface, bidClickInterface);
        // Called last, once both mRecyclerLayout and mAdapter have been assigned.
        finishViewInit();
        return view;
    }

    @Override
    protected void getData() {
        super.getData();
        // Both endpoints receive the same base parameters; only the path changes with the mode.
        Map<String, Object> params = getBaseRequestParams();
        if (mIsBids) {
            Request.get(getContext(), "https://mobileapi.shop-backend.example/v3.1.0/store/history/bids/", params,
                    new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers,
                                                 String responseBody) {
                            // Parsing the body as a bid response selects the bid overload of
                            // renderData.
                            OrderHistoryFragment.this.renderData(Dalrador.mGson
                                    .fromJson(responseBody, BidInformationResponse.class));
                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers,
                                                 String responseBody) {
                            // A failure is reported only while the fragment is attached, because
                            // the message comes from getResources. The endpoint, status and body
                            // are passed along with a bid-specific error text.
                            if (getContext() != null) {
                                OrderHistoryFragment.this.onGetDataFailure(
                                        "https://mobileapi.shop-backend.example/v3.1.0/store/history/bids/", statusCode, responseBody,
                                        getResources().getString(R.string.checkout__bid_history__get_data_error));
                            }
                        }

                        @Override
                        protected void onFailureCompletion() {
                            // The base failure cleanup runs even when the fragment is detached,
                            // unlike the report in onFailure.
                            onGetDataFailureComplete();
                        }
                    });
        } else {
            Request.get(getContext(), "https://mobileapi.shop-backend.example/v3.1.0/store/history/orders/", params,
                    new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers,
                                                 String responseBody) {
                            // Parsing the body as an order response selects the order overload of
                            // renderData.
                            OrderHistoryFragment.this.renderData(
                                    Dalrador.mGson.fromJson(responseBody, OrderHistoryResponse.class));
                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers,
                                                 String responseBody) {
                            if (getContext() != null) {
                                // Same attached-only reporting as the bid branch, with the
                                // order-specific error text.
                                OrderHistoryFragment.this.onGetDataFailure(
                                        "https://mobileapi.shop-backend.example/v3.1.0/store/history/orders/", statusCode, responseBody,
                                        getResources().getString(R.string.checkout__order_history__get_data_error));
                            }
                        }

                        @Override
                        protected void onFailureCompletion() {
                            onGetDataFailureComplete();
                        }
                    });
        }
    }

    /**
     * Renders the orders
     *
     * @param orderHistoryResponse
     *      The response object model containing a list of orders
     */
    private void renderData(OrderHistoryResponse orderHistoryResponse) {
        // Only a non-empty page changes the list and notifies the adapter. For example, a page of
        // 3 orders after 10 existing rows leaves 13 rows. A null or empty page still reaches
        // finishRenderData.
        if (orderHistoryResponse.data != null && orderHistoryResponse.data.size() > 0) {
            mDataset.addAll(orderHistoryResponse.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(orderHistoryResponse);
    }

    /**
     * Renders the bids
     *
     * @param bidInformationResponse
     *      The response object model containing a list of bids
     */
    private void renderData(BidInformationResponse bidInformationResponse) {
        // Follows the same append rule as the order overload, using the same shared list.
        if (bidInformationResponse.data != null && bidInformationResponse.data.size() > 0) {
            mDataset.addAll(bidInformationResponse.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(bidInformationResponse);
    }

    @Override
    public void refresh() {
        // The loader is shown before the busy check, so it stays visible while a deferred retry
        // waits.
        mRecyclerLayout.showLoader();
        // Clearing during a load in flight would let that pending response append to the emptied
        // list. Instead, refresh retries every 100 ms until the layout reports no load, and only
        // then clears and reloads.
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            // The list is cleared and the adapter notified before getData, so the first page
            // replaces the old rows rather than extending them.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            // Retry once the current load has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OrderHistoryFragment.this.refresh();
                }
            }, 100);
        }


    }
}
