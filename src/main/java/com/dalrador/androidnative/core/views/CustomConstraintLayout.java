/*
 * Keeps fill color, stroke color and width, corner radius and ripple color as fields and, on each
 * setter call, rebuilds the whole background from all of them, so values set earlier carry over to
 * later rebuilds.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;

import com.dalrador.androidnative.core.R;

/**
 * ConstraintLayout whose background is a rounded rectangle with a fill, a stroke and a touch ripple,
 * set from code. Until one of the setters is called the background from the layout is kept.
 */
public class CustomConstraintLayout extends ConstraintLayout {

    /**
     * Fill and stroke colors are resolved ARGB values, while the ripple is kept as a resource id
     * and resolved on each rebuild.
     */
    private int mBackgroundColor = Color.TRANSPARENT;
    private int mStrokeColor = Color.TRANSPARENT;
    private int mStrokeWidth = 0;
    private float mCornerRadius = 0;
    private int mRippleColorResId = R.color.custom_view_ripple;

    public CustomConstraintLayout(Context context) {
        super(context);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundColorResId(Integer colorResId) {
        // A null resource id is ignored and leaves the background unchanged.
        if (colorResId != null) {
            mBackgroundColor = ContextCompat.getColor(getContext(), colorResId);
            updateBackground();
        }
    }

    public void setStrokeColorResId(Integer colorResId) {
        if (colorResId != null) {
            mStrokeColor = ContextCompat.getColor(getContext(), colorResId);
            updateBackground();
        }
    }

    /**
     * @param strokeWidth width in pixels
     */
    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        updateBackground();
    }

    /**
     * @param cornerRadius radius in pixels
     */
    public void setCornerRadius(int cornerRadius) {
        // Stored as a float because GradientDrawable takes a float radius.
        mCornerRadius = cornerRadius;
        updateBackground();
    }

    public void setRippleColorResId(Integer colorResId) {
        if (colorResId != null) {
            mRippleColorResId = colorResId;
            updateBackground();
        }
    }

    private void updateBackground() {
        // A fresh shape is built each call rather than changing the current background.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(mBackgroundColor);
        // With the default zero width and transparent color no border shows.
        shape.setStroke(mStrokeWidth, mStrokeColor);
        shape.setCornerRadius(mCornerRadius);

        GradientDrawable mask = new GradientDrawable();
        // Only the mask's shape matters: the ripple is drawn within its opaque area, so giving it
        // the same corner radius keeps the ripple inside the rounded corners.
        mask.setColor(Color.WHITE);
        mask.setCornerRadius(mCornerRadius);

        setBackground(new RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), mRippleColorResId)),
                shape,
                mask));
    }
}
