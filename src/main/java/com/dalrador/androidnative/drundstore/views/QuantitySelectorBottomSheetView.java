/*
 * Inflates a single-text row layout into itself and exposes a setter for that text; only the
 * Context constructor exists, so this row is built in code, not from XML attributes.
 */
package com.dalrador.androidnative.drundstore.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.drundstore.R;

/**
 * One row of the quantity selector bottom sheet.
 */
public class QuantitySelectorBottomSheetView extends FrameLayout {

    private TextView mChoiceText;

    public QuantitySelectorBottomSheetView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.quantity_selector_bottom_sheet_view, this);
        mChoiceText = findViewById(R.id.quantity_selector_bottom_sheet_view_text);
    }

    public void setChoiceText(String text) {
        mChoiceText.setText(text);
    }
}
