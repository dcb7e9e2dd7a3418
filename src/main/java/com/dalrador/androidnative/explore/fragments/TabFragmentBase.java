package com.dalrador.androidnative.explore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.views.FilterSelectListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the paged Explore tabs. Subclasses inflate their layout, set mRecyclerLayout,
 * mFilterSelectListView and mAdapter (over mDataset), then call initFilterSelect and
 * finishViewInit. Choosing a sort filter stores it in mCurrentFilter and reloads from page 1.
 */
public abstract class TabFragmentBase extends RecyclerDalradorFragment implements Callbacks.BackStackUtils {

	protected ArrayList<Object> mDataset;
	protected GridLayoutManager mRecyclerViewManager;
	protected FilterSelectListView mFilterSelectListView;
	protected Filter mCurrentFilter;
	private boolean mFilterViewEnabled = true;

	/**
	 * The sort filters offered by this tab. The first one is the default.
	 */
	protected abstract List<Filter> getFilters(Context context);

	/**
	 * The feature this tab needs, or null when it needs none.
	 */
	public abstract FeatureTypes getFeatureTypeRequired();

	public abstract int getFeatureDisabledTitle();

	public abstract int getFeatureDisabledMessage();

	protected abstract int getColumnCount();

	protected abstract int getLoadLimit();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataset = new ArrayList<>();
		mLoadLimit = getLoadLimit();
		mRecyclerViewManager = new GridLayoutManager(getContext(), getColumnCount());
	}

	/**
	 * Hides the sort filters. May be called before the view exists.
	 */
	public void disableFilterView() {
		mFilterViewEnabled = false;
		if (mFilterSelectListView != null) {
			mFilterSelectListView.setVisibility(View.GONE);
		}
	}

	protected void initFilterSelect() {
		if (mFilterSelectListView == null) {
			return;
		}

		mFilterSelectListView.setVisibility(mFilterViewEnabled ? View.VISIBLE : View.GONE);
		mFilterSelectListView.setFilterSelectListener(new FilterSelectListView.FilterSelectListener() {
			@Override
			public void onFilterSelected(Filter filter) {
				mCurrentFilter = filter;
				refresh();
			}
		});
	}

	/**
	 * A tab initialized before its view was created starts loading here.
	 */
	@Override
	protected void finishViewInit() {
		super.finishViewInit();
		if (mIsInitialized) {
			loadFirstPage();
		}
	}

	@Override
	public void initialize() {
		if (mIsInitialized) {
			return;
		}
		mIsInitialized = true;

		if (mRecyclerLayout != null) {
			loadFirstPage();
		}
	}

	private void loadFirstPage() {
		FeatureTypes featureType = getFeatureTypeRequired();
		if (featureType != null && !FeatureToggleUtils.isFeatureEnabled(featureType)) {
			setFeatureEnabled(false);
			mRecyclerLayout.getNoContentView().setData(
					getString(getFeatureDisabledTitle()),
					getString(getFeatureDisabledMessage()),
					null
			);
		} else {
			getData();
		}
	}

	@Override
	public void onNextPage() {
		getData();
	}

	/**
	 * While a page is loading, the refresh is retried every 100 ms, so the old response is not
	 * appended to the reloaded list.
	 */
	@Override
	public void refresh() {
		mRecyclerLayout.showLoader();

		if (!mRecyclerLayout.isLoadingData()) {
			super.refresh();
			mDataset.clear();
			mAdapter.notifyDataSetChanged();
			getData();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			}, 100);
		}
	}

	public boolean isScrolledToTop() {
		return mRecyclerLayout == null
				|| mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
	}

	@Override
	public boolean shouldCloseActivityOnBackPressed() {
		return isScrolledToTop();
	}

	@Override
	public void setShouldCloseActivityOnBackPressed(boolean shouldCloseActivityOnBackPressed) {
		// Not used
	}

	/**
	 * Back scrolls the list to the top; at the top it is passed on to the activity.
	 */
	@Override
	public void handleBackButtonPressed() {
		if (shouldCloseActivityOnBackPressed()) {
			if (getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
				((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
				getActivity().onBackPressed();
			}
		} else {
			mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
		}
	}
}
