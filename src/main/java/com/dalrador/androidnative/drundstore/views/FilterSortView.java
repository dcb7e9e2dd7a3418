package com.dalrador.androidnative.drundstore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.drundstore.R;

/**
 * Bar above a store list that shows the current sort. The owning screen sets a click listener on
 * it to open the filter screen.
 */
public class FilterSortView extends FrameLayout {

    private TextView mSortText;

    public FilterSortView(Context context) {
        super(context);
        initView();
    }

    public FilterSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.filter_sort_view, this);
        mSortText = findViewById(R.id.filter_sort_view_sort_text);
    }

    /**
     * Shows the display name of the current sort.
     */
    public void setText(String text) {
        mSortText.setText(text);
    }
}
