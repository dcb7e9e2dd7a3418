/*
 * Builds a drawer with seven tappable text rows, one per search filter group, inflated into a
 * container taken from the drawer layout. Each row's click handler captures its own group type
 * and, when a listener is set, passes that type with a new, empty filter map. Clicks made before a
 * listener is set do nothing. Rows are added in the fixed order written in initView, so that order
 * is the on-screen order.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.OnSearchFiltersSelectedListener;
import com.dalrador.androidnative.core.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.core.models.SearchFilterItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drawer listing the kinds of search results. Picking one reports that filter group, with no
 * further filter items, to the listener; "all results" goes back to the aggregate view.
 */
public class SearchFilterRightDrawer extends FrameLayout {

    /**
     * Vertical container found in the inflated layout. initView must set it before any
     * addFilterRow call, because each row is inflated against it and then added to it.
     */
    private LinearLayout mFilterContainer;
    /**
     * Receiver of row clicks; may stay null, and then clicks are ignored. Each setter call
     * replaces the previous listener rather than adding another.
     */
    private OnSearchFiltersSelectedListener mListener;

    public SearchFilterRightDrawer(Context context) {
        super(context);
        initView();
    }

    public SearchFilterRightDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchFilterRightDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor runs this, so the rows exist however the view is created.
     */
    private void initView() {
        inflate(getContext(), R.layout.search_filter_right_drawer, this);

        mFilterContainer = findViewById(R.id.search_filter_right_drawer_filter_container);

        addFilterRow(SearchFilterGroupTypes.ALL_RESULTS, R.string.search__all_results_title);
        addFilterRow(SearchFilterGroupTypes.PEOPLE, R.string.search__people_title);
        addFilterRow(SearchFilterGroupTypes.PAGES, R.string.search__pages_title);
        addFilterRow(SearchFilterGroupTypes.GROUPS, R.string.search__groups_title);
        addFilterRow(SearchFilterGroupTypes.POSTS, R.string.search__posts_title);
        addFilterRow(SearchFilterGroupTypes.TAGS, R.string.search__tags_title);
        addFilterRow(SearchFilterGroupTypes.STREAMS, R.string.streams__broadcaster__title);
    }

    private void addFilterRow(final SearchFilterGroupTypes type, int titleRes) {
        // Passing false as attachToRoot returns the row itself, which the TextView cast needs,
        // while the container still supplies layout parameters; the row is attached by the
        // explicit addView below.
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.search_filter_row, mFilterContainer, false);
        row.setText(titleRes);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, not when the row is built, so setting it
                // after construction still takes effect.
                if (mListener != null) {
                    mListener.onSearchFiltersSelected(type, new HashMap<String, ArrayList<SearchFilterItem>>());
                }
            }
        });
        mFilterContainer.addView(row);
    }

    public void setOnSearchFiltersSelectedListener(OnSearchFiltersSelectedListener listener) {
        mListener = listener;
    }
}
