/*
 * Shows four featured sections, one view each. The fragment decides which sections are visible,
 * asks each one to load through its getData, and passes see-more taps to a listener. Loading
 * starts once both initialize has run and the view exists, whichever happens last, and a swipe
 * refresh loads again. A local broadcast receiver lives from onCreate to onDestroy and applies
 * membership updates to the pages section. Back first scrolls the content to the top and hands the
 * press to the activity only when it is already there.
 */
package com.dalrador.androidnative.explore.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.interfaces.ExploreFeaturedSeeMoreListener;
import com.dalrador.androidnative.explore.views.FeaturedEventsView;
import com.dalrador.androidnative.explore.views.FeaturedGroupsView;
import com.dalrador.androidnative.explore.views.FeaturedMediaView;
import com.dalrador.androidnative.explore.views.FeaturedPagesView;

/**
 * First Explore tab: popular media, events, groups and pages, one section each. Sections of a
 * disabled feature are not shown, and each section's "see more" is passed to the listener.
 */
public class FeaturedFragment extends BaseDalradorFragment implements Callbacks.BackStackUtils {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private NestedScrollView mScrollView;
	private FeaturedMediaView mFeaturedMediaView;
	private FeaturedEventsView mFeaturedEventsView;
	private FeaturedGroupsView mFeaturedGroupsView;
	private FeaturedPagesView mFeaturedPagesView;
	/**
	 * Kept so that a listener set before onCreateView can be applied once the section views exist.
	 */
	private ExploreFeaturedSeeMoreListener mSeeMoreListener;
	/**
	 * Created and registered only when a context is available in onCreate. onDestroy unregisters
	 * it only under the same two checks.
	 */
	private BroadcastReceiver mMembershipUpdatedReceiver;

	public static FeaturedFragment newInstance() {
		return new FeaturedFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Follow changes made on a card elsewhere are applied to the matching page cards here.
		if (getContext() != null) {
			mMembershipUpdatedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The extra holds Membership JSON. A missing extra parses to null and is
					// ignored, as is any update that arrives while the pages view is null.
					Membership membership = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Membership.class);
					if (membership != null && mFeaturedPagesView != null) {
						mFeaturedPagesView.handleMembershipUpdated(membership);
					}
				}
			};

			// Registered in onCreate, not onCreateView, so it outlives the view. While the view is
			// gone, updates do nothing because of the null check above.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(
					mMembershipUpdatedReceiver, new IntentFilter("com.dalrador.membership.updated"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.explore_featured_fragment, parent, false);
		mSwipeRefreshLayout = view.findViewById(R.id.explore_featured_swipe_refresh_layout);
		mScrollView = view.findViewById(R.id.explore_featured_scroll_view);
		mFeaturedMediaView = view.findViewById(R.id.explore_featured_media_view);
		mFeaturedEventsView = view.findViewById(R.id.explore_featured_events_view);
		mFeaturedGroupsView = view.findViewById(R.id.explore_featured_groups_view);
		mFeaturedPagesView = view.findViewById(R.id.explore_featured_pages_view);

		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.colorPrimary,
				R.color.colorPrimaryDark,
				R.color.colorPrimaryLight
		);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
				// Each section shows its own loader.
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});

		// Re-applies a listener that was set before the views existed.
		setSeeMoreListener(mSeeMoreListener);

		// A tab initialized before its view was created loads here.
		if (mIsInitialized) {
			getData();
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getContext() != null && mMembershipUpdatedReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMembershipUpdatedReceiver);
		}
	}

	@Override
	public void initialize() {
		// Stops a second call from loading again. A reload goes through the swipe refresh instead.
		if (mIsInitialized) {
			return;
		}
		mIsInitialized = true;

		// mScrollView is null until onCreateView runs. In that case onCreateView does the loading,
		// because mIsInitialized is now set.
		if (mScrollView != null) {
			getData();
		}
	}

	/**
	 * Sections are shown again before reloading, since a failed load hides them.
	 */
	private void getData() {
		// The media section is shown and loaded whatever the feature toggles say.
		mFeaturedMediaView.setVisibility(View.VISIBLE);
		mFeaturedMediaView.getData();

		if (showSection(mFeaturedEventsView, FeatureTypes.EVENTS)) {
			mFeaturedEventsView.getData();
		}

		if (showSection(mFeaturedGroupsView, FeatureTypes.GROUPS)) {
			mFeaturedGroupsView.getData();
		}

		if (showSection(mFeaturedPagesView, FeatureTypes.PAGES)) {
			mFeaturedPagesView.getData();
		}
	}

	/**
	 * Sets the section's visibility from the toggle and returns the same value, so a disabled
	 * section is both hidden and not loaded.
	 */
	private boolean showSection(View section, FeatureTypes featureType) {
		boolean enabled = FeatureToggleUtils.isFeatureEnabled(featureType);
		section.setVisibility(enabled ? View.VISIBLE : View.GONE);
		return enabled;
	}

	@Override
	public int getTitle() {
		return R.string.explore__featured__featured_tab_title;
	}

	/**
	 * May be called before the view exists; the listener is handed to the sections once they do.
	 */
	public void setSeeMoreListener(ExploreFeaturedSeeMoreListener listener) {
		mSeeMoreListener = listener;

		// mFeaturedEventsView stands for all three sections, since onCreateView binds them
		// together. The media section is not given the listener.
		if (mFeaturedEventsView != null) {
			mFeaturedEventsView.setSeeMoreListener(listener);
			mFeaturedGroupsView.setSeeMoreListener(listener);
			mFeaturedPagesView.setSeeMoreListener(listener);
		}
	}

	public boolean isScrolledToTop() {
		// True while there is no view yet, so back closes instead of scrolling. Any scroll offset
		// of zero or less counts as the top.
		return mScrollView == null || mScrollView.getScrollY() <= 0;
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
	 * Back scrolls to the top; at the top it is passed on to the activity.
	 */
	@Override
	public void handleBackButtonPressed() {
		if (shouldCloseActivityOnBackPressed()) {
			// Sets the activity's close flag before calling onBackPressed. If the activity does
			// not implement BackStackUtils, this call produces no back press at all.
			if (getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
				((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
				getActivity().onBackPressed();
			}
		} else {
			// Scrolls to the top only. A second back press, once at the top, reaches the activity.
			mScrollView.smoothScrollTo(0, 0);
		}
	}
}
