/*
 * Reserves space around Facebook post rows in a RecyclerView. The constructor reads the gap height
 * from resources, loads the theme's list divider drawable tinted with the primary colour, and
 * fixes the orientation. getItemOffsets then gives only FacebookPostViewHolder rows extra space: a
 * top gap in vertical lists, or a right gap equal to the divider's width in horizontal ones.
 */
package com.dalrador.androidnative.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.home.viewholders.FacebookPostViewHolder;

public class FacebookDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single theme attribute, so the divider drawable is read from index 0 of the styled
     * attributes.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    private static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;
    private int mOrientation;
    /**
     * Static, so every instance shares this value and each new decoration overwrites it with the
     * height it read.
     */
    private static int mTopOffset;

    public FacebookDividerItemDecoration(Context context, int orientation) {
        mTopOffset = context.getResources().getDimensionPixelSize(R.dimen.post_divider_height);

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The divider is tinted with colorPrimary in DST_ATOP mode, and the TypedArray is recycled
        // once the drawable has been taken out.
        mDivider.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), PorterDuff.Mode.DST_ATOP);
        a.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        // Only the two LinearLayoutManager orientations are accepted; any other value makes the
        // constructor throw IllegalArgumentException.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * Adds some physical dimensions to the visual elements before they get drawn to the canvas.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Add a top offset for vertical lists, a right offset for horizontal ones.
        if (isDecorated(view, parent)) {
            if (mOrientation == VERTICAL_LIST) {
                // Example: if post_divider_height resolves to 8 px, each post row is pushed down 8
                // px, leaving an 8 px gap above it.
                outRect.set(0, mTopOffset, 0, 0);
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        } else {
            // Rows that are not Facebook posts get RecyclerView's default offsets of zero on every
            // side.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * Decides if the given view is decorated.
     */
    private boolean isDecorated(View view, RecyclerView parent) {
        return parent.getChildViewHolder(view) instanceof FacebookPostViewHolder;
    }
}
