/*
 * Shows a header layout whose only changing part is a title TextView; each constructor calls
 * initView to inflate the layout and keep that TextView, and setData writes the given text into
 * it.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.base.R;

public class BillingCardsHeaderView extends FrameLayout {

    private TextView mTitleTextView;

    public BillingCardsHeaderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BillingCardsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BillingCardsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.billing_cards_header_view, this);

        mTitleTextView = findViewById(R.id.billing_cards_header_title_text);
    }

    /**
     * The text is set exactly as given; passing null to TextView.setText shows empty text.
     */
    public void setData(String headerTitle) {
        mTitleTextView.setText(headerTitle);
    }
}
