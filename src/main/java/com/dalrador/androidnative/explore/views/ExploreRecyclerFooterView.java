/*
 * Inflates a fixed footer layout and shows a caller-supplied string in its single label. setData
 * can be called again at any time to change the text.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrador.androidnative.explore.R;

/**
 * Footer view showing a single label at the end of an Explore list
 */
public class ExploreRecyclerFooterView extends ConstraintLayout {

    protected int mLayoutResourceID;
    protected int mTextResourceID;
    private TextView mTitleText;

    public ExploreRecyclerFooterView(Context context) {
        super(context);
        initView();
    }

    public ExploreRecyclerFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExploreRecyclerFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Public and called by every constructor, so the label is always found before setData can run.
     */
    public void initView() {
        inflate(getContext(), R.layout.explore_people_recyclerview_footer, this);
        mTitleText = findViewById(R.id.explore_no_more_people_section_label);
    }

    /**
     * The string is shown exactly as passed; it is not looked up as a resource, and each call
     * replaces the previous text.
     */
    public void setData(String title) {
        mTitleText.setText(title);
    }

}
