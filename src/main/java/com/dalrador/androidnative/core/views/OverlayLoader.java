package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalrador.androidnative.core.R;

/**
 * A dimmed overlay with a spinner, placed over a screen while it waits for a request. While shown
 * it takes every touch, so the views below cannot be used.
 */
public class OverlayLoader extends FrameLayout {

    public OverlayLoader(Context context) {
        super(context);
        initView();
    }

    public OverlayLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OverlayLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.overlay_loader, this);
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
