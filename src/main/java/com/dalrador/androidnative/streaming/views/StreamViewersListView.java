/*
 * Shows a paged list of a stream's viewers inside a bottom sheet. setData records the stream.
 * onViewOpened and pull-to-refresh both call refresh, which resets to page 1 and empties the list.
 * getData then fetches that page from the group, member or community viewer endpoint. renderData
 * appends each page to the dataset the adapter displays and advances the page counter. setData
 * must supply a stream before the first refresh, since getData reads it without a null check.
 */
package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.responses.StreamViewersResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.PreCachingLayoutManager;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.adapters.StreamViewerListRecyclerAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

public class StreamViewersListView extends LinearLayout {

	/** Layouts */
	private RecyclerLayout mRecyclerLayout;

	/** Adapters */
	private StreamViewerListRecyclerAdapter mAdapter;

	/** Dataset */
	private ArrayList<Membership> mDataset;

	/**
	 * Page size sent as the limit parameter with each viewer request.
	 */
	private static final int LOAD_LIMIT = 20;

	/** Local variables */
	private int mCurrentPage;
	/**
	 * Stays -1 unless a stream with a group is passed to setData; it is only sent for group
	 * streams.
	 */
	private int mGroupId = -1;
	private int mStreamId;
	private Stream mStream;


	public StreamViewersListView(Context context) {
		super(context);
		mCurrentPage = 1;
		initView();
	}

	public StreamViewersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurrentPage = 1;
		initView();
	}

	public StreamViewersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCurrentPage = 1;
		initView();
	}

	private void initView(){
		inflate(getContext(), R.layout.stream_viewers_view, this);

		mDataset = new ArrayList<>();
		mAdapter = new StreamViewerListRecyclerAdapter(mDataset);
		// The adapter shares mDataset, so renderData and refresh change the list in place and then
		// notify it.
		mAdapter.disableMutingButtons();

		TextView closeTextView = findViewById(R.id.stream_viewers_view_close_text);
		mRecyclerLayout = findViewById(R.id.stream_viewers_view_recycler_layout);
		mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
		mRecyclerLayout.getRecyclerView().setLayoutManager(new PreCachingLayoutManager(getContext()));
		mRecyclerLayout.getRecyclerView().setHasFixedSize(false);

		closeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// BottomSheetBehavior.from needs this view's layout params to carry a
				// BottomSheetBehavior, as a CoordinatorLayout child; otherwise it throws
				// IllegalArgumentException.
				BottomSheetBehavior.from(StreamViewersListView.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
		});

		mRecyclerLayout.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	private void getData(){

		mRecyclerLayout.showLoader();
		HashMap<String, Object> params = new HashMap<>();
		// Pages are 1-based: refresh sets 1, and each rendered response adds one.
		params.put("page", mCurrentPage);
		params.put("limit", LOAD_LIMIT);
		String endpoint;

		// Group is checked first; a stream that is neither a group nor a member stream is treated
		// as a community stream.
		if(mStream.isGroupStream()){
			endpoint = Endpoints.getGroupStreamViewers(mGroupId, mStreamId);
		} else if(mStream.isMemberStream()){
			endpoint = Endpoints.getStreamViewers(mStreamId);
		} else {
			endpoint = Endpoints.getCommunityStreamViewers(mStreamId);
		}

		Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String responseString) {
				renderData(Dalrador.mGson.fromJson(responseString, StreamViewersResponse.class));
			}

			@Override
			protected void onFailure(int statusCode, Headers headers, @Nullable String responseString) {
				Toast.makeText(StreamViewersListView.this.getContext(), R.string.streams__broadcaster__list_loading_error_message, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onFailureCompletion() {
				// On failure this clears the spinner and loader, and the page counter does not
				// advance, so a retry asks for the same page.
				mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
				mRecyclerLayout.setLoadingData(false);
				mRecyclerLayout.hideLoader();
			}
		});
	}

	private void renderData(StreamViewersResponse response){
		// An empty or missing data array adds nothing but still falls through to the loader reset
		// and page increment below.
		if(response.data != null && response.data.length != 0){
			Collections.addAll(mDataset, response.data);
			mAdapter.notifyDataSetChanged();
		}

		mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
		mRecyclerLayout.setLoadingData(false);
		mRecyclerLayout.hideLoader();
		if(response.paginator != null){
			if(response.paginator.numPages != null){
				// Pagination ends only on an exact match: with numPages 3, rendering page 3 sets
				// the flag, then the counter moves to 4.
				if(mCurrentPage == response.paginator.numPages){
					mRecyclerLayout.setPaginationEnded(true);
				}
			}
		}
		// The empty state depends on the adapter's total, so an empty later page keeps the earlier
		// rows visible.
		if(mAdapter.getItemCount() == 0){
			mRecyclerLayout.showNoContentView();
		} else {
			mRecyclerLayout.hideNoContentView();
		}

		mCurrentPage += 1;
	}

	private void refresh(){
		mRecyclerLayout.showLoader();
		// Resetting the counter and clearing the list before fetching keeps page 1 from being
		// appended after stale rows.
		mCurrentPage = 1;
		mDataset.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	public void onViewOpened(){
		refresh();
	}

	/**
	 * A null stream keeps the previous one, and a stream without a group leaves mGroupId at its
	 * earlier value instead of resetting it to -1.
	 */
	public void setData(@Nullable Stream stream){
		if(stream != null){
			mStream = stream;
			mStreamId = mStream.id;

			if(mStream.group != null){
				mGroupId = mStream.group.id;
			}
		}
	}
}
