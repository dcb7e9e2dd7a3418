/*
 * Hosts the Explore screen as a tabbed pager whose tabs are chosen from the user's permissions and
 * feature toggles. onCreate creates the shared mFragments list, onCreateView wires the pager, tab
 * strip and ExploreAdapter to it, and initialize fills it, so initialize must follow onCreateView.
 * The page listener, tab listener, see-more listener and back handling all look tabs up by index
 * or type in mFragments. Tabs are initialized lazily when first selected, and a back press closes
 * the activity only once the current tab is scrolled to the top.
 */
package com.dalrador.androidnative.explore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrador.androidnative.base.activities.SearchActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.enums.ExploreFeatures;
import com.dalrador.androidnative.explore.interfaces.ExploreFeaturedSeeMoreListener;
import com.dalrador.androidnative.explore.interfaces.ExploreTabSelectedListener;
import com.dalrador.androidnative.explore.views.ExploreTabLayout;

import java.util.ArrayList;

public class ExploreFragment extends BaseDalradorFragment implements Callbacks.BackStackUtils {
	/**
	 * Index of the tab selected and initialized when initialize finishes.
	 */
	private static final int INITIAL_TAB = 0;
	private ExploreTabLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mOnPageChangedListener;
	private ExploreAdapter mAdapter;
	private ArrayList<BaseDalradorFragment> mFragments;
	private boolean mShouldCloseFragmentOnBackPressed = false;

	public static ExploreFragment newInstance() {
		return new ExploreFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mFragments = new ArrayList<>();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState
	) {
		View rootView = inflater.inflate(R.layout.explore_fragment, parent, false);
		mTabLayout = rootView.findViewById(R.id.explore_tab_layout);
		mViewPager = rootView.findViewById(R.id.explore_view_pager);
		mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(
					int position, float positionOffset, int positionOffsetPixels
			) { }

			@Override
			public void onPageSelected(int position) {
				// Each tab is initialized the first time its page is selected, and only once.
				if (!mFragments.get(position).isInitialized()) {
					mFragments.get(position).initialize();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) { }
		};
		mViewPager.addOnPageChangeListener(mOnPageChangedListener);

		// The adapter and tab strip are set up only while attached to an activity.
		if (getActivity() != null) {
			// Uses this fragment's child FragmentManager, so tab fragments are registered as
			// children of this fragment.
			mAdapter = new ExploreAdapter(getChildFragmentManager());
			mViewPager.setAdapter(mAdapter);
			if (mTabLayout != null) {
				mTabLayout.setupWithViewPager(mViewPager);
			}
		}

		return rootView;
	}

	@Override
	public void initialize() {
		// Repeat calls return at once, so the tabs are built a single time.
		if (mIsInitialized) {
			return;
		}

		mIsInitialized = true;

		// Tabs are added in a fixed order, Featured, Events, Groups, People, Pages; anonymous
		// users get every tab whose feature is enabled, others only those their permissions allow.
		if (Dalrador.isUserAnonymous() || PermissionUtils.canReadContacts()) {
			FeaturedFragment featuredFragment = FeaturedFragment.newInstance();

			featuredFragment.setSeeMoreListener(new ExploreFeaturedSeeMoreListener() {
				@Override
				public void onSeeMoreSelected(ExploreFeatures exploreFeatures) {
					// Defaults to index 0, so a feature with no matching tab, or FEATURED, which
					// has no case, opens the first tab. Each loop keeps the last match.
					int tabToOpen = 0;

					switch (exploreFeatures) {
						case PEOPLE:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof PeopleFragment) {
									tabToOpen = i;
								}
							}
							break;
						case EVENTS:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof EventsFragment) {
									tabToOpen = i;
								}
							}
							break;
						case GROUPS:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof GroupsFragment) {
									tabToOpen = i;
								}
							}
							break;
						case PAGES:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof PagesFragment) {
									tabToOpen = i;
								}
							}
					}

					// The tab strip's scroll position is updated by hand alongside the page
					// change.
					mViewPager.setCurrentItem(tabToOpen);
					mTabLayout.updateScrollPosition(tabToOpen);
				}
			});

			mFragments.add(featuredFragment);
		}

		if (
				FeatureToggleUtils.isFeatureEnabled(FeatureTypes.EVENTS) &&
				(Dalrador.isUserAnonymous() || PermissionUtils.canReadEvents(null))
		) {
			EventsFragment eventsFragment = EventsFragment.newInstance();
			// Inside Explore the events tab hides its filter view.
			eventsFragment.disableFilterView();
			mFragments.add(eventsFragment);
		}

		if (
				FeatureToggleUtils.isFeatureEnabled(FeatureTypes.GROUPS) &&
				(Dalrador.isUserAnonymous() || PermissionUtils.canReadGroups())
		) {
			GroupsFragment groupsFragment = GroupsFragment.newInstance();
			mFragments.add(groupsFragment);
		}

		if (Dalrador.isUserAnonymous() || PermissionUtils.canReadMembers()) {
			PeopleFragment peopleFragment = PeopleFragment.newInstance();
			mFragments.add(peopleFragment);
		}

		if (
				FeatureToggleUtils.isFeatureEnabled(FeatureTypes.PAGES) &&
				(Dalrador.isUserAnonymous() || PermissionUtils.canReadPages())
		) {
			PagesFragment pagesFragment = PagesFragment.newInstance();
			mFragments.add(pagesFragment);
		}

		// A lone tab needs no tab strip, so it is hidden.
		if (mFragments.size() == 1) {
			mTabLayout.setVisibility(View.GONE);
		}
		else {
			mTabLayout.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();

		// A limit equal to the tab count keeps every tab's page alive once created, for example 5
		// tabs give a limit of 5.
		mViewPager.setOffscreenPageLimit(mFragments.size());

		// Called directly so the initial tab is initialized now; selecting the page that is
		// already current would not fire the listener.
		mOnPageChangedListener.onPageSelected(INITIAL_TAB);
		mTabLayout.setTabSelected(INITIAL_TAB);
		mTabLayout.addOnTabSelectedListener(new ExploreTabSelectedListener() {
			@Override
			public void onTabSelected(ExploreFeatures exploreFeatures) {
				// A null feature is ignored; otherwise the pager moves to the first tab of the
				// matching type, and nothing happens if there is none.
				if (exploreFeatures != null) {
					switch (exploreFeatures) {
						case FEATURED:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof FeaturedFragment) {
									mViewPager.setCurrentItem(i);
									break;
								}
							}
							break;
						case PEOPLE:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof PeopleFragment) {
									mViewPager.setCurrentItem(i);
									break;
								}
							}
							break;
						case EVENTS:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof EventsFragment) {
									mViewPager.setCurrentItem(i);
									break;
								}
							}
							break;
						case GROUPS:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof GroupsFragment) {
									mViewPager.setCurrentItem(i);
									break;
								}
							}
							break;
						case PAGES:
							for (
									int i = 0, fragmentsSize = mFragments.size();
									i < fragmentsSize; i++
							) {
								if (mFragments.get(i) instanceof PagesFragment) {
									mViewPager.setCurrentItem(i);
									break;
								}
							}
							break;
					}
				}
			}
		});
	}

	@Override
	public int getTitle() {
		return R.string.explore__explore__navigation_title;
	}

	public void onBackPressed() {
		handleBackButtonPressed();
	}

	/**
	 * Closing is allowed only when the current tab reports being scrolled to the top; a tab of any
	 * other type returns false.
	 */
	@Override
	public boolean shouldCloseActivityOnBackPressed() {
		Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
		if (fragment instanceof FeaturedFragment) {
			return ((FeaturedFragment)fragment).isScrolledToTop();
		}
		else if (fragment instanceof PeopleFragment) {
			return ((PeopleFragment) fragment).isScrolledToTop();
		}
		else if (fragment instanceof EventsFragment) {
			return ((EventsFragment)fragment).isScrolledToTop();
		}
		else if (fragment instanceof GroupsFragment) {
			return ((GroupsFragment)fragment).isScrolledToTop();
		}
		else if (fragment instanceof PagesFragment) {
			return ((PagesFragment)fragment).isScrolledToTop();
		}
		return false;
	}

	@Override
	public void setShouldCloseActivityOnBackPressed(boolean shouldClose) {
		mShouldCloseFragmentOnBackPressed = shouldClose;
	}

	@Override
	public void handleBackButtonPressed() {
		// At the top, the activity is flagged to close and its own back handling runs; otherwise
		// the press is passed to the current tab, but only if that tab implements BackStackUtils.
		if (shouldCloseActivityOnBackPressed()) {
			if (getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
				((Callbacks.BackStackUtils)getActivity()).setShouldCloseActivityOnBackPressed(true);
				getActivity().onBackPressed();
			}
		}
		else {
			Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
			if (fragment instanceof Callbacks.BackStackUtils) {
				((Callbacks.BackStackUtils)fragment).handleBackButtonPressed();
			}
		}
	}

	/**
	 * Serves pages straight from mFragments, so notifyDataSetChanged must follow any change to the
	 * list, as initialize does.
	 */
	public class ExploreAdapter extends FragmentPagerAdapter {

		ExploreAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// An out-of-range position gets an empty Fragment instead of an exception.
			if (position < mFragments.size()){
				return mFragments.get(position);
			}

			return new Fragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the tab's string resource, with an empty string when the position
			// is out of range or the fragment is detached.
			if (position < mFragments.size() && getContext() != null) {
				return getContext().getResources().getString(
						(mFragments.get(position)).getTitle()
				);
			}
			return "";
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_explore_featured, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The search item opens SearchActivity; the call still falls through to the base handler.
		if (item != null && item.getItemId() == R.id.action_search) {
			startActivity(SearchActivity.newIntent(getContext()));
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Turns every tab's options menu on or off together, and does nothing before onCreate has
	 * created the list.
	 */
	@Override
	public void invalidateChildFragmentOptionsMenus(boolean show) {
		if (mFragments != null) {
			for (BaseDalradorFragment fragment : mFragments) {
				fragment.setHasOptionsMenu(show);
			}
		}
	}
}
