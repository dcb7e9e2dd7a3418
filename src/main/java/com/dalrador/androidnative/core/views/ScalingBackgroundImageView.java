/*
 * Positions its drawable with a matrix so the image covers the padded area. It scales by the
 * larger of the width and height ratios, centers the image horizontally and pins its top edge. The
 * matrix is rebuilt whenever the frame or the drawable changes, since either one changes the
 * ratios.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Background image that is scaled to cover the whole view, centered horizontally and kept at the
 * top, so any cropping happens at the sides and the bottom.
 */
public class ScalingBackgroundImageView extends AppCompatImageView {

    public ScalingBackgroundImageView(Context context) {
        super(context);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public ScalingBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ScalingBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Runs after super.setFrame, so getWidth and getHeight already hold the new size.
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Skips sizes that are not yet known and drawables without an intrinsic size, such as
        // colors, which report -1.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }

        // For a 1000x500 view and a 500x500 image, the ratios are 2 and 1, so the scale is 2. The
        // image becomes 1000x1000 and its lower 500 pixels are cropped.
        float scale = Math.max(
                (float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // A too-wide image gets a negative x and shifts left by half its overflow. y stays 0, so
        // the top edge stays aligned.
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
