/*
 * Builds the store's tabbed screen: a list of tab fragments, with the points tab gated by a
 * feature toggle, feeds a FragmentPagerAdapter bound to a ViewPager and TabLayout. mFragments is
 * shared by the adapter and the tab initializer. The adapter stores back whichever fragment
 * instance the fragment manager actually attaches. A tab's initialize runs on page selection, or
 * after the first layout for the starting tab, and is guarded by isInitialized so a revisited tab
 * is not loaded again.
 */
package com.dalrador.androidnative.drundstore.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.fragments.AuctionsFragment;
import com.dalrador.androidnative.drundstore.fragments.ExclusiveItemsFragment;
import com.dalrador.androidnative.drundstore.fragments.PointsBundlesFragment;
import com.dalrador.androidnative.drundstore.fragments.TimedItemsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Entry screen of the store module: one tab each for exclusive items, time-limited items and
 * auctions, plus points bundles while the points feature is on. A tab loads the first time it is
 * shown.
 */
public class StoreActivity extends BaseDalradorActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * List order defines tab positions: 0 exclusive, 1 timed, 2 auctions, and 3 points bundles
     * when enabled. Entries may be swapped for the attached instances by instantiateItem.
     */
    private ArrayList<BaseDalradorFragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        Toolbar toolbar = findViewById(R.id.toolbar_store_activity);
        setSupportActionBar(toolbar);

        mTabLayout = findViewById(R.id.store_tab_layout);
        mViewPager = findViewById(R.id.store_view_pager);

        mFragments = new ArrayList<>();
        mFragments.add(ExclusiveItemsFragment.newInstance());
        mFragments.add(TimedItemsFragment.newInstance());
        mFragments.add(AuctionsFragment.newInstance());
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.POINTS)) {
            mFragments.add(PointsBundlesFragment.newInstance());
        }

        mViewPager.setAdapter(new StorePagerAdapter(getSupportFragmentManager()));
        // Keeps every tab alive off screen, so loaded content and scroll positions survive
        // switching.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initializeTab(position);
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // The tab strip is hidden only for a single page; with the three fixed tabs there are
        // always at least three pages here.
        mTabLayout.setVisibility(mFragments.size() > 1 ? View.VISIBLE : View.GONE);

        // The tab fragments get their views on the pager's first layout pass, so the first tab is
        // initialized after it.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                initializeTab(mViewPager.getCurrentItem());
            }
        });
    }

    /**
     * Positions outside the list are ignored. A fragment is initialized only if it has not been
     * already and its view exists; a tab selected before its view is created is skipped until it
     * is selected again.
     */
    private void initializeTab(int position) {
        if (position < 0 || position >= mFragments.size()) {
            return;
        }
        BaseDalradorFragment fragment = mFragments.get(position);
        if (!fragment.isInitialized() && fragment.getView() != null) {
            fragment.initialize();
        }
    }

    private class StorePagerAdapter extends FragmentPagerAdapter {

        StorePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseDalradorFragment fragment =
                    (BaseDalradorFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getTitle gives a string resource id, which is resolved here into the tab label.
            return getString(mFragments.get(position).getTitle());
        }
    }
}
