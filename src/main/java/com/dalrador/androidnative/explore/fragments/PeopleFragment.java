/*
 * Shows community members as a three-column grid in the Explore section, paged from the explore
 * members endpoint. onCreate adds, on top of what super.onCreate creates, an adapter over mDataset
 * and a span rule that widens non-card rows. onCreateView wires the list, the sort filters, the
 * scroll-driven paging and the empty-view retry, then calls initFilterSelect and finishViewInit so
 * loading starts once the tab is initialized. Because getFeatureTypeRequired returns null,
 * loadFirstPage in the base goes straight to getData instead of checking a toggle. renderData
 * appends each page to mDataset and adds a footer after the last one.
 */
package com.dalrador.androidnative.explore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.RecyclerFooter;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.adapters.ExplorePeopleRecyclerAdapter;
import com.dalrador.androidnative.explore.filters.ExploreAZSortFilter;
import com.dalrador.androidnative.explore.filters.ExploreRecommendedFilter;
import com.dalrador.androidnative.explore.filters.ExploreZASortFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Explore tab showing community members as a grid of people cards, sorted by the selected filter.
 */
public class PeopleFragment extends TabFragmentBase {

	/**
	 * Serves both as the column count and as the span of full-width rows such as the footer.
	 */
	private static final int NUM_COLUMNS = 3;

	public static PeopleFragment newInstance() {
		return new PeopleFragment();
	}

	/**
	 * The recommended filter is first, so it is the sort used until the user chooses another.
	 */
	@Override
	protected List<Filter> getFilters(Context context) {
		List<Filter> filters = new ArrayList<>();
		filters.add(new ExploreRecommendedFilter(context));
		filters.add(new ExploreAZSortFilter(context));
		filters.add(new ExploreZASortFilter(context));
		return filters;
	}

	/**
	 * Members are not behind a feature toggle.
	 */
	@Override
	public FeatureTypes getFeatureTypeRequired() { return null; }

	@Override
	public int getFeatureDisabledTitle() { return R.string.explore__people__feature_disabled_title; }

	@Override
	public int getFeatureDisabledMessage() { return R.string.common__feature_disabled_message; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed after super.onCreate, which creates the mDataset list that this adapter displays.
		mAdapter = new ExplorePeopleRecyclerAdapter(mDataset);

		// Cards share a row; anything else, such as the footer, takes the whole row.
		mRecyclerViewManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Looks up the same mDataset the adapter shows. With 21 member cards and a footer,
				// positions 0 to 20 get one span each, and position 21 gets all 3.
				return mDataset.get(position) instanceof Membership ? 1 : NUM_COLUMNS;
			}
		});
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState
	) {
		View view = inflater.inflate(R.layout.explore_people_fragment, parent, false);
		mRecyclerLayout = view.findViewById(R.id.explore_people_recycler_layout);
		mRecyclerLayout.getRecyclerView().setLayoutManager(mRecyclerViewManager);

		mFilterSelectListView = view.findViewById(R.id.explore_filter_select_view);
		mFilterSelectListView.addFilters(getFilters(view.getContext()));

		mRecyclerLayout.getRecyclerView().addOnScrollListener(
				new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
						int visibleItemCount = mRecyclerViewManager.getChildCount();
						int totalItemCount = mRecyclerViewManager.getItemCount();
						int firstVisibleItemPosition = mRecyclerViewManager.findFirstVisibleItemPosition();

						// Nothing starts while a request is outstanding or after the final page,
						// which keeps one scroll from firing several loads.
						if (!mRecyclerLayout.isLoadingData() &&
								!mRecyclerLayout.getPaginationEnded()
						) {
							// Fetches more once the last visible row is eight or fewer items from
							// the end. For 21 items with 9 visible from position 5, 9 + 5 = 14
							// reaches 21 - 8 = 13. A first position of -1, meaning no rows are
							// laid out yet, is ignored.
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

		// The empty view's button reloads from page 1 through refresh.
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

	protected void renderData(DirectoryResponse response) {
		if (response.data != null && response.data.length != 0) {
			// On page 1 the previous members are dropped, so changing the sort does not mix two
			// orderings.
			if (mCurrentPage == 1) {
				mDataset.clear();
			}

			Collections.addAll(mDataset, response.data);

			// The footer closes the list on its last page.
			if (response.paginator != null && mCurrentPage == response.paginator.numPages) {
				mDataset.add(new RecyclerFooter(getString(R.string.explore__people__no_more_people_footer)));
			}

			mAdapter.notifyDataSetChanged();
		}

		// Called whether or not the page had members, so the base handles every response.
		finishRenderData(response);
	}

	@Override
	public int getTitle() {
		return R.string.explore__featured__people_tab_title;
	}

	@Override
	protected void getData() {
		super.getData();

		Map<String, Object> requestParams = getBaseRequestParams();

		if (mCurrentFilter != null) {
			requestParams.put("sort", mCurrentFilter.queryValue);
		} else {
			// Until a filter is chosen, the recommended sort from the first entry of getFilters is
			// requested.
			requestParams.put("sort", getFilters(getContext()).get(0).queryValue);
		}

		Request.get(getContext(), Endpoints.getExploreMembers, requestParams,
				new CustomHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Headers headers, String response) {
						// A response that arrives once the fragment has left its activity is dropped.
						if (getContext() == null) {
							return;
						}
						renderData(Dalrador.mGson.fromJson(response, DirectoryResponse.class));
					}

					@Override
					public void onFailure(int statusCode, Headers headers, String responseString) {
						if (getContext() == null) {
							return;
						}
						onGetDataFailure(
								Endpoints.getExploreMembers, statusCode, responseString,
								getResources().getString(R.string.explore__people__get_people_error_message)
						);
					}

					@Override
					protected void onFailureCompletion() {
						onGetDataFailureComplete();
					}
				}
		);
	}

	@Override
	protected int getColumnCount() {
		return NUM_COLUMNS;
	}

	@Override
	protected int getLoadLimit() {
		// Twenty-one members fill seven rows of three. This value becomes mLoadLimit in the base's
		// onCreate.
		return 21;
	}
}
