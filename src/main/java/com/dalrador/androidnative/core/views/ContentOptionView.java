/*
 * Inflates a single option row from its layout and keeps its title text so setTitle can change the
 * label.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;

/**
 * One tappable row of a ContentOptionsView.
 */
public class ContentOptionView extends FrameLayout {

    private TextView mTitleText;

    public ContentOptionView(Context context) {
        super(context);
        initView();
    }

    public ContentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.content_option_view, this);
        // Looked up once after inflating, so setTitle needs initView to have run, which both
        // constructors do.
        mTitleText = findViewById(R.id.content_option_view_title);
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }
}
