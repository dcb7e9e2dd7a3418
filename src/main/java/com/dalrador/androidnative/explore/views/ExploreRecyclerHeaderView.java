/*
 * Inflates a fixed header layout and shows a caller-supplied title in its single text view.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrador.androidnative.explore.R;

/**
 * Header view showing a single title above an Explore list
 */
public class ExploreRecyclerHeaderView extends ConstraintLayout {

    private TextView mTitleText;

    public ExploreRecyclerHeaderView(Context context) {
        super(context);
        initView();
    }

    public ExploreRecyclerHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExploreRecyclerHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by all three constructors, so mTitleText is always set before setData can run.
     */
    private void initView() {
        inflate(getContext(), R.layout.explore_recycler_header_view, this);
        mTitleText = findViewById(R.id.explore_recycler_header_text);
    }

    /**
     * The title is shown exactly as passed, not resolved as a resource id, and each call replaces
     * the previous text.
     */
    public void setData(String title) {
        mTitleText.setText(title);
    }

}
