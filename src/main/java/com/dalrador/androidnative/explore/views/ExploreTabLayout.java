/*
 * Builds a horizontally scrolling row of explore tabs and keeps it in step with a ViewPager. Tabs
 * are created once in initView, one per feature value in enum order, and a tab is skipped when its
 * matching feature toggle is off. Each tab is stored in mTabs and added to the container in the
 * same step, so a list index, a container child index and a pager position all point to the same
 * tab. setupWithViewPager highlights the tab for the selected page, addOnTabSelectedListener
 * forwards tab clicks, and updateScrollPosition brings a tab into view.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.enums.ExploreFeatures;
import com.dalrador.androidnative.explore.interfaces.ExploreTabSelectedListener;

import java.util.ArrayList;

public class ExploreTabLayout extends FrameLayout {

    private HorizontalScrollView mScrollView;
    private LinearLayout mTabContainer;
    /**
     * Same order as the container's children; onPageSelected and setTabSelected index into it by
     * pager position.
     */
    private ArrayList<ExploreTab> mTabs;
    private ExploreTabSelectedListener mTabSelectedListener;

    public ExploreTabLayout(Context context) {
        super(context);
        initView();
    }

    public ExploreTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExploreTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.explore_tab_layout, this);
        mTabs = new ArrayList<>();
        mScrollView = (HorizontalScrollView) findViewById(R.id.explore_tab_layout_scrollview);
        mTabContainer = (LinearLayout) findViewById(R.id.explore_tab_layout_tab_container);

        FeatureTypes identifyingType;

        for (ExploreFeatures feature : ExploreFeatures.values()) {
            // The toggle lookup uses the lowercased enum name, e.g. GROUPS becomes "groups"; a
            // null result means the feature has no toggle.
            identifyingType = FeatureTypes.fromString(feature.name().toLowerCase());

            if (identifyingType != null) {
                if (FeatureToggleUtils.isFeatureEnabled(identifyingType)) {
                    ExploreTab exploreTab = new ExploreTab(getContext());
                    exploreTab.setData(feature);
                    mTabs.add(exploreTab);
                    mTabContainer.addView(exploreTab);
                }

            } else {
                // A feature with no matching toggle type is always shown.
                ExploreTab exploreTab = new ExploreTab(getContext());
                exploreTab.setData(feature);
                mTabs.add(exploreTab);
                mTabContainer.addView(exploreTab);
            }
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Clears every tab first so that only the tab at the new position ends up
                // highlighted; a position past the last tab leaves none highlighted.
                for (ExploreTab tab : mTabs) {
                    tab.setActive(false);
                }

                if (mTabs.size() > position) {
                    mTabs.get(position).setActive(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Highlights only the given tab and leaves the others as they are; a position at or beyond the
     * tab count is ignored.
     */
    public void setTabSelected(int position) {
        if (mTabs.size() > position) {
            mTabs.get(position).setActive(true);
        }
    }

    /**
     * Holds a single listener, so a second call replaces the first. It is pushed onto the tabs
     * that initView built.
     */
    public void addOnTabSelectedListener(ExploreTabSelectedListener listener) {
        mTabSelectedListener = listener;

        for (ExploreTab tab : mTabs) {
            tab.setTabSelectedListener(mTabSelectedListener);
        }
    }

    /**
     * Scrolls the least distance that shows the whole tab. Example: scrollX 100 and width 300 give
     * a visible span of 100 to 400. A tab spanning 50 to 150 scrolls to 50, one spanning 380 to
     * 450 scrolls to 150, and one inside the span causes no scroll. Left and right are only
     * meaningful after layout.
     */
    public void updateScrollPosition(int position) {

        int scrollPosition = mScrollView.getScrollX();
        int scrollBounds = mScrollView.getScrollX() + mScrollView.getMeasuredWidth();

        ExploreTab tab = (ExploreTab) mTabContainer.getChildAt(position);
        int tabStartPosition = tab.getLeft();
        int tabEndPosition = tab.getRight();

        if (tabStartPosition < scrollPosition) {
            mScrollView.smoothScrollTo(tabStartPosition, 0);

        } else if (tabEndPosition > scrollBounds) {
            mScrollView.smoothScrollTo(tabEndPosition - mScrollView.getMeasuredWidth(), 0);
        }

    }
}
