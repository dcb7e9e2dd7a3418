/*
 * Full-width row that shows a SelectorItem's name and reports taps to a listener. initView
 * inflates the layout and attaches the click handler to the background view. setData stores the
 * item and displays its name, and the handler passes that item to the listener with a null first
 * argument. A tap before setData passes a null item; a tap with no listener does nothing.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.CheckoutSelectorRightDrawerCallbackListener;
import com.dalrador.androidnative.core.models.SelectorItem;

/**
 * Base misc selector row view
 */
public class SimpleSelectorRow extends FrameLayout {
    
    private SelectorItem mData;
    private TextView mTextView;
    private FrameLayout mBackgroundView;

    private CheckoutSelectorRightDrawerCallbackListener mListener;

    public SimpleSelectorRow(Context context) {
        super(context);
        initView();
    }

    public SimpleSelectorRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleSelectorRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.simple_selector_row, this);

        // The row sets its own width-fill params; a parent that adds it with other params replaces
        // them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTextView = findViewById(R.id.simple_selector_text_view);
        mBackgroundView = findViewById(R.id.simple_selector_background_view);

        mBackgroundView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(mListener != null) {
                    mListener.onItemSelected(null, mData);
                }
            }
        });
    }

    public void setData(SelectorItem data) {
        mData = data;
        // data must be non-null, because its name is read directly.
        mTextView.setText(data.name);
    }

    public void setItemSelectedListener(CheckoutSelectorRightDrawerCallbackListener listener)
    {
        mListener = listener;
    }
}
