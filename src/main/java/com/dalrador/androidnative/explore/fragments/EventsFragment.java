/*
 * Shows a paged, single-column list of events with a popular or upcoming sort, and loads more as
 * the user nears the end. onCreate wraps the base class's shared mDataset in an adapter before
 * onCreateView sets up the list, filters and scroll listener. getData then requests one page, and
 * renderData adds that page to mDataset and hands the response to the base class. The first page
 * also resets the list and puts section headers and any featured event ahead of the results.
 */
package com.dalrador.androidnative.explore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.models.RecyclerFooter;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.FilterSelectListView;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.adapters.ExploreEventsRecyclerAdapter;
import com.dalrador.androidnative.explore.filters.ExplorePopularFilter;
import com.dalrador.androidnative.explore.filters.ExploreUpcomingSortFilter;
import com.dalrador.androidnative.explore.models.ExploreEventsResponse;
import com.dalrador.androidnative.explore.views.ExploreDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class EventsFragment extends TabFragmentBase {
	public static final String TAG = EventsFragment.class.getCanonicalName();

	public static EventsFragment newInstance() {
		return new EventsFragment();
	}

	@Override
	protected List<Filter> getFilters(Context context) {
		List<Filter> filters = new ArrayList<>();
		filters.add(new ExplorePopularFilter(context));
		filters.add(new ExploreUpcomingSortFilter(context));
		return filters;
	}

	@Override
	public FeatureTypes getFeatureTypeRequired() { return FeatureTypes.EVENTS; }

	@Override
	public int getFeatureDisabledTitle() { return R.string.events__event_list__feature_disabled_title; }

	@Override
	public int getFeatureDisabledMessage() { return R.string.common__feature_disabled_message; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before any data arrives, since renderData notifies it after every
		// change to mDataset.
		mAdapter = new ExploreEventsRecyclerAdapter(mDataset);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState
	) {
		View view = inflater.inflate(R.layout.explore_events_fragment, parent, false);
		mRecyclerLayout = view.findViewById(R.id.explore_events_recycler_layout);
		RecyclerView recyclerView = mRecyclerLayout.getRecyclerView();
		GridLayoutManager linearLayoutManager = new GridLayoutManager(
				getContext(), getColumnCount()
		);
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		// mRecyclerViewManager is the manager the scroll listener queries, so it is the one left
		// attached to the list.
		mRecyclerLayout.getRecyclerView().setLayoutManager(mRecyclerViewManager);

		mFilterSelectListView = view.findViewById(R.id.explore_filter_select_view);
		mFilterSelectListView.addFilters(getFilters(view.getContext()));

		// The divider needs a Context, so it is skipped when the fragment is not attached.
		if (getContext() != null) {
			ExploreDividerItemDecoration itemDecoration = new ExploreDividerItemDecoration(
					getContext(), DividerItemDecoration.VERTICAL
			);
			mRecyclerLayout.getRecyclerView().addItemDecoration(itemDecoration);
		}

		mRecyclerLayout.getRecyclerView().addOnScrollListener(
				new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
						int visibleItemCount = mRecyclerViewManager.getChildCount();
						int totalItemCount = mRecyclerViewManager.getItemCount();
						int firstVisibleItemPosition = mRecyclerViewManager.findFirstVisibleItemPosition();

						// Skipping while a load is running or after the last page keeps each
						// scroll tick from starting duplicate or needless requests.
						if (!mRecyclerLayout.isLoadingData() &&
								!mRecyclerLayout.getPaginationEnded()
						) {
							// Loads the next page once the last visible row is within 8 of the
							// end: with 30 rows and 3 visible from position 20, 23 >= 22 triggers
							// getData. The non-negative check rules out a negative position, as
							// reported when no row is visible.
							if (visibleItemCount + firstVisibleItemPosition >=
									totalItemCount - 8 &&
									firstVisibleItemPosition >= 0
							) {
								getData();
							}
						}
					}
				}
		);

		// Tapping the empty-state button reloads from scratch through refresh.
		mRecyclerLayout.setNoContentActionButtonListener(
				new NoContentActionButtonListener() {
					@Override
					public void onButtonClicked() {
						refresh();
					}
				}
		);
		mRecyclerLayout.showNoContentViewActionButton();

		initFilterSelect();
		finishViewInit();

		return view;
	}

	/**
	 * Merges one response into mDataset; null or empty data leaves the list alone, but
	 * finishRenderData still receives the response.
	 */
	protected void renderData(ExploreEventsResponse response) {
		DLog.d(TAG + "PeopleFragment: renderData:");
		DLog.d(TAG + "PeopleFragment: renderData: pagination ended: " +
				mRecyclerLayout.getPaginationEnded()
		);

		if (response.data != null && response.data.length != 0) {
			ArrayList<Object> temporaryDataset = new ArrayList<>();
			Collections.addAll(temporaryDataset, response.data);

			// Page 1 rebuilds the list: mDataset is cleared and the adapter told at once, then the
			// featured header and event, if present, go first, followed by the upcoming header.
			if (mCurrentPage == 1){
				mDataset.clear();
				mAdapter.notifyDataSetChanged();
				if (response.featuredEvent != null) {
					mDataset.add(0, new RecyclerSectionHeader(getResources().getString(R.string.explore__events__featured_event_title)));
					mDataset.add(response.featuredEvent);
				}
				mDataset.add(new RecyclerSectionHeader(getResources().getString(R.string.explore__events__upcoming_events_title)));
			}

			// Results are appended after the headers on page 1 and after earlier pages otherwise.
			Collections.addAll(mDataset,temporaryDataset.toArray());

			// A footer marks the last page, for example page 3 of 3; a single-page result gets
			// headers, rows and footer in one pass.
			if (mCurrentPage == response.paginator.numPages){
				mDataset.add(
						new RecyclerFooter(
								getContext().getString(R.string.explore__events__no_more_events_footer)
						)
				);
			}

			mAdapter.notifyDataSetChanged();

		}
		DLog.d("pagination? " + mCurrentPage + " " + response.paginator.numPages);
		finishRenderData(response);
		DLog.d(TAG + "PeopleFragment: renderData: pagination ended: " +
				mRecyclerLayout.getPaginationEnded()
		);
	}

	@Override
	public int getTitle() {
		return R.string.explore__featured__events_tab_title;
	}

	@Override
	protected void getData() {
		super.getData();

		Map<String, Object> requestParams = getBaseRequestParams();

		// Without a chosen filter, the first entry of getFilters, the popular filter, supplies the
		// sort value, matching the order offered in the filter view.
		if (mCurrentFilter != null) {
			requestParams.put("sort", mCurrentFilter.queryValue);
		} else {
			requestParams.put("sort", getFilters(getContext()).get(0).queryValue);
		}

		DLog.d("--Request params--");
		DLog.flattenMap(requestParams);

		Request.get(
				getContext(), "https://mobileapi.app.example/v3.1.0/explore/events/", requestParams,
				new CustomHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Headers headers, String response) {
						DLog.v(EventsFragment.class.getCanonicalName() + ": response: " + response);
						// A response that arrives once the fragment has left its activity is dropped.
						if (getContext() == null) {
							return;
						}
						ExploreEventsResponse exploreEventsResponse = Dalrador.mGson.fromJson(
								response, ExploreEventsResponse.class
						);

						renderData(exploreEventsResponse);
						DLog.v(EventsFragment.class.getCanonicalName() + ": event: " +
								exploreEventsResponse
						);
					}

					@Override
					public void onFailure(int statusCode, Headers headers, String responseString) {
						// As with success, a failure after detachment is dropped, since
						// getResources needs an attached fragment.
						if (getContext() == null) {
							return;
						}
						onGetDataFailure(
								"https://mobileapi.app.example/v3.1.0/explore/events/", statusCode,
								responseString,
								getResources().getString(R.string.events__event_list__get_events_error_message)
						);
					}

					// The base class's failure cleanup is routed through the handler's completion
					// hook rather than through onFailure.
					@Override
					protected void onFailureCompletion() {
						onGetDataFailureComplete();
					}
				}
		);
	}

	/**
	 * One column makes the grid manager behave as a plain vertical list.
	 */
	@Override
	protected int getColumnCount() {
		return 1;
	}

	@Override
	protected int getLoadLimit() {
		return 15;
	}
}
