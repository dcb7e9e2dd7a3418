/*
 * The app's main screen, with a navigation drawer and a bottom bar of tabs. initTabs builds the
 * tab list once, in order. The profile tab is added only for users who are not anonymous, so a
 * tab's position depends on the user. selectTab is the single switch point: it finds each tab's
 * fragment by its tag, adds it the first time, and hides the others instead of removing them. It
 * also updates each tab's icon state, the title and the options menu. The selected position is
 * saved so it survives recreation.
 */
package com.dalrador.androidnative.home.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrador.androidnative.base.fragments.MoreFragment;
import com.dalrador.androidnative.base.fragments.NotificationsFragment;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.interfaces.DrawerItemClickedListener;
import com.dalrador.androidnative.core.views.BottomNavigationItemView;
import com.dalrador.androidnative.explore.fragments.ExploreFragment;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.fragments.DalradorPressStreamListFragment;
import com.dalrador.androidnative.home.views.HomeNavigationLeftDrawer;
import com.dalrador.androidnative.profile.fragments.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a left navigation drawer and a bottom navigation bar whose tabs switch the
 * fragment shown. Each tab's fragment is created on first selection and kept, hidden, while
 * another tab is shown. The profile tab is left out for anonymous users.
 */
public class HomeActivity extends BaseDalradorActivity implements DrawerItemClickedListener {

    /**
     * Bundle key for the selected tab's position in mTabs.
     */
    private static final String KEY_SELECTED_TAB = "selected_tab";

    private DrawerLayout mDrawerLayout;
    private HomeNavigationLeftDrawer mLeftDrawer;
    private final List<Tab> mTabs = new ArrayList<>();
    /**
     * Position in mTabs of the tab on screen. -1 until the first selectTab call.
     */
    private int mSelectedTab = -1;

    /**
     * One bottom bar entry. The tag names the entry's fragment in the FragmentManager and also
     * chooses which fragment createFragment builds.
     */
    private static class Tab {
        final String tag;
        final int inactiveIconResId;
        final int activeIconResId;
        /**
         * Created in initTabs; selectTab switches its active and inactive icon.
         */
        BottomNavigationItemView itemView;

        Tab(String tag, int inactiveIconResId, int activeIconResId) {
            this.tag = tag;
            this.inactiveIconResId = inactiveIconResId;
            this.activeIconResId = activeIconResId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.home_drawer_layout);
        // Adds the toolbar button that opens and closes the drawer. syncState makes the button's
        // icon match whether the drawer is open.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.home_open_drawer, R.string.home_close_drawer);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        mLeftDrawer = findViewById(R.id.home_left_drawer);
        mLeftDrawer.setDrawerItemClickedListener(this);

        initTabs();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The tab fragments get their views once the activity has started, and initialize() needs them.
        int selectedTab = savedInstanceState != null ? savedInstanceState.getInt(KEY_SELECTED_TAB, 0) : 0;
        // A saved position can be past the end if the tab list is shorter now. Example: the
        // profile tab made "more" position 4; if the user is now anonymous there are four tabs, so
        // min(4, 3) = 3 still selects "more". A saved -1 is ignored by selectTab's range check.
        selectTab(Math.min(selectedTab, mTabs.size() - 1));
    }

    private void initTabs() {
        mTabs.add(new Tab("explore", R.drawable.ic_featured_24dp, R.drawable.ic_featured_fill_24dp));
        mTabs.add(new Tab("streams", R.drawable.ic_streams_24dp, R.drawable.ic_streams_fill_24dp));
        mTabs.add(new Tab("notifications", R.drawable.ic_activity_24dp, R.drawable.ic_activity_fill_24dp));
        // Leaving out profile moves "more" from position 4 to position 3.
        if (!Dalrador.isUserAnonymous()) {
            mTabs.add(new Tab("profile", R.drawable.ic_personal_info_24dp, R.drawable.ic_personal_info_fill_24dp));
        }
        mTabs.add(new Tab("more", R.drawable.ic_menu_24dp, R.drawable.ic_menu_24dp));

        LinearLayout bottomNavigation = findViewById(R.id.home_bottom_navigation);
        for (int i = 0; i < mTabs.size(); i++) {
            // A final copy of the loop position for the click listener to capture; each tab's
            // listener selects its own position.
            final int index = i;
            Tab tab = mTabs.get(i);
            tab.itemView = new BottomNavigationItemView(this);
            tab.itemView.setActiveDrawable(tab.activeIconResId);
            tab.itemView.setInactiveDrawable(tab.inactiveIconResId);
            tab.itemView.setTabSelected(false);
            tab.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            bottomNavigation.addView(tab.itemView);
        }
    }

    /**
     * Any tag not listed, "more" included, falls through to MoreFragment.
     */
    private BaseDalradorFragment createFragment(String tag) {
        switch (tag) {
            case "explore":
                return ExploreFragment.newInstance();
            case "streams":
                return DalradorPressStreamListFragment.newInstance();
            case "notifications":
                return NotificationsFragment.newInstance();
            case "profile":
                return ProfileFragment.newInstance();
            default:
                return MoreFragment.newInstance();
        }
    }

    /**
     * Out-of-range positions are ignored. The show, hide and add steps for every tab are batched
     * into one transaction.
     */
    private void selectTab(int index) {
        if (index < 0 || index >= mTabs.size()) {
            return;
        }
        mSelectedTab = index;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseDalradorFragment selected = null;
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = mTabs.get(i);
            // Looking fragments up by tag means that after the activity is recreated, the
            // FragmentManager's existing fragments are reused, not added a second time.
            Fragment fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (i == index) {
                if (fragment == null) {
                    fragment = createFragment(tab.tag);
                    transaction.add(R.id.home_fragment_container, fragment, tab.tag);
                } else {
                    transaction.show(fragment);
                }
                // The cast requires every fragment that createFragment returns to be a
                // BaseDalradorFragment.
                selected = (BaseDalradorFragment) fragment;
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tab.itemView.setTabSelected(i == index);
        }
        // commitNow runs the transaction right away, so the new fragment is attached before
        // getTitle and initialize are called on it below.
        transaction.commitNow();

        if (selected != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(selected.getTitle());
            }
            // Each tab loads its data the first time it is shown.
            selected.initialize();
        }
        // Rebuilds the options menu so it matches the tab that is now showing.
        invalidateOptionsMenu();
    }

    /**
     * Called by the left drawer when one of its items is clicked; it closes the drawer.
     */
    @Override
    public void onItemClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does Back leave the
        // activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_TAB, mSelectedTab);
    }
}
