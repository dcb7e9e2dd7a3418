/*
 * Sets its own size from the width it is offered. onMeasure takes the size of the width spec,
 * derives the height from the ratio, and passes both to RelativeLayout as EXACTLY specs. Children
 * are therefore laid out in a box of that shape, whatever height the parent allowed.
 */
package com.dalrador.androidnative.core.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalrador.androidnative.core.R;

/**
 * RelativeLayout whose height follows its width: height = width * heightRatio. The ratio comes
 * from the heightRatio attribute and is 9/16 when not given.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private static final float DEFAULT_HEIGHT_RATIO = 9f / 16f;

    private float mHeightRatio = DEFAULT_HEIGHT_RATIO;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout);
            try {
                // A missing attribute keeps 9/16, and the code-only constructor never reads
                // attributes, so it keeps 9/16 too.
                mHeightRatio = typedArray.getFloat(R.styleable.RatioRelativeLayout_heightRatio, DEFAULT_HEIGHT_RATIO);
            } finally {
                // The TypedArray is returned even if reading from it throws.
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 with the default ratio gives 1080 * 0.5625 = 607.5, which
        // Math.round turns into 608.
        int height = Math.round(width * mHeightRatio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
