package com.dalrador.androidnative.core.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.dalrador.androidnative.core.util.ColorUtils;

/**
 * Base class for Fragments in the Dalrador App.
 */
public abstract class BaseDalradorFragment extends LifeCycleLoggingFragment {

    //-----------------------------------

    // Abstract methods
    public abstract int getTitle();
    public abstract void initialize();

    //-----------------------------------

    // Properties

    protected boolean mIsInitialized = false;
    private boolean mHasFloatingActionMenu = false;

    //-----------------------------------

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //-----------------------------------

    // OptionsMenu

    /**
     * Used to invalidate the Child FragmentOptionsMenus if set to true.
     *
     * @param invalidate True to invalidate
     */
    public void invalidateChildFragmentOptionsMenus(boolean invalidate) {

    }

    //-----------------------------------

    // Getters and setters

    /**
     * Indicates that this fragment provides a floating action menu.
     *
     * @return boolean indicator for a Floating Action Button.
     */
    public boolean hasFloatingActionMenu() {
        return mHasFloatingActionMenu;
    }

    protected void setHasFloatingActionMenu(boolean hasFloatingActionMenu) {
        mHasFloatingActionMenu = hasFloatingActionMenu;
    }

    /**
     * Returns a new View hidden with GONE on every call, so callers always get a non-null view
     * that takes no layout space.
     */
    public View getFloatingActionMenu() {
        View fakeOne = new View(getContext());
        fakeOne.setVisibility(View.GONE);

        return fakeOne;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    //-----------------------------------

    // Helpers

    /**
     * Coloring
     *
     * Utility method to tint the menu bar (at top of screen) icons
     * with the toolbar icon color.
     *
     * @param menu Menu
     */

    protected void colorMenuIcons(Menu menu) {
        int len = menu.size();
        for(int i = 0; i < len; i++) {

            if (menu.getItem(i).getIcon() != null) {
                // mutate() comes before the color filter so the tint changes only this item's
                // drawable, not drawable state shared with other users of the same icon resource.
                menu.getItem(i)
                        .getIcon()
                        .mutate()
                        .setColorFilter(ColorUtils.getToolbarIconColor(getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only items already in the menu at this point get tinted. A subclass that inflates its
        // menu after calling super has to call colorMenuIcons itself.
        colorMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called when there is a change to the Group membership, such as joining or leaving a Group.
     */
    public void onMembershipChanged() { }
}
