package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base for the option lists shown in a ContentOptionsDialogFragment. Subclasses add one
 * ContentOptionView per option, stacked vertically.
 */
public class ContentOptionsView extends LinearLayout {

    public ContentOptionsView(Context context) {
        super(context);
        initView();
    }

    public ContentOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
