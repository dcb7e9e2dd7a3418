/*
 * Shows a row of filters, inflating one text view per Filter and keeping mFilters and mFilterViews
 * in parallel so that index i of each belongs together. Selection is stored on the Filter objects
 * themselves. A tap on an unselected filter marks it selected and all others unselected, restyles
 * every view from those flags and then calls the listener. A tap on the filter already selected
 * does nothing.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of sort filters of which one at a time is selected. Tapping an unselected filter selects
 * it and tells the listener.
 */
public class FilterSelectListView extends FrameLayout {

    public interface FilterSelectListener {
        void onFilterSelected(Filter filter);
    }

    private LinearLayout mFilterContainer;
    /**
     * Both lists only grow; addFilters appends to each in the same order.
     */
    private final List<Filter> mFilters = new ArrayList<>();
    private final List<TextView> mFilterViews = new ArrayList<>();

    private FilterSelectListener mListener;

    public FilterSelectListView(Context context) {
        super(context);
        initView();
    }

    public FilterSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterSelectListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.filter_select_list_view, this);
        mFilterContainer = findViewById(R.id.filter_select_list_view_container);
    }

    /**
     * Appends to any filters already shown rather than replacing them. The first styling comes
     * from each filter's own isSelected flag, as given.
     */
    public void addFilters(List<Filter> filters) {
        if (filters == null) {
            return;
        }
        for (final Filter filter : filters) {
            TextView filterView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.filter_select_list_item, mFilterContainer, false);
            filterView.setText(filter.displayName);
            filterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected filter neither reselects it nor notifies the listener.
                    if (!filter.isSelected) {
                        // Selection is updated before the listener runs, so it sees the new state.
                        selectFilter(filter);
                        if (mListener != null) {
                            mListener.onFilterSelected(filter);
                        }
                    }
                }
            });

            mFilters.add(filter);
            mFilterViews.add(filterView);
            mFilterContainer.addView(filterView);
        }
        updateFilterViews();
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        mListener = listener;
    }

    private void selectFilter(Filter selected) {
        for (Filter filter : mFilters) {
            // Compares by identity, so only this exact object stays selected.
            filter.setSelected(filter == selected);
        }
        updateFilterViews();
    }

    private void updateFilterViews() {
        // Active filters get the active token background with white text, all others the inactive
        // background with secondary black text.
        for (int i = 0; i < mFilters.size(); i++) {
            TextView filterView = mFilterViews.get(i);
            if (mFilters.get(i).isSelected) {
                filterView.setBackgroundResource(R.drawable.token_view_active);
                filterView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                filterView.setBackgroundResource(R.drawable.token_view_inactive);
                filterView.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_black));
            }
        }
    }
}
