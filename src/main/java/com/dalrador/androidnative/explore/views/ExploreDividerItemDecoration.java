package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.explore.viewholders.ExploreEventViewHolder;
import com.dalrador.androidnative.explore.viewholders.GroupViewHolder;

/**
 * Item decoration adding offsets after group and event items in Explore lists
 *
 * @see #ExploreDividerItemDecoration(Context, int)
 */
public class ExploreDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single attribute, so index 0 of the styled TypedArray is the theme's list divider drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    private static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    /**
     * Static, so every instance uses the offset read by the most recent constructor call.
     */
    private static int mBottomOffset;
    private Drawable mDivider;
    private int mOrientation;

    /**
     * Constructor for ExploreDividerItemDecoration Class
     *
     * @param context     Context from calling class
     * @param orientation orientation form layout manager
     */
    public ExploreDividerItemDecoration(Context context, int orientation) {
        mBottomOffset = context.getResources()
                .getDimensionPixelSize(R.dimen.explore_item_divider_height);

        // The drawable must be read before recycle(), because the TypedArray must not be used once
        // it has been recycled.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // DST_ATOP tints the divider with colorPrimary only where the drawable has pixels, keeping
        // its shape.
        mDivider.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null),
                PorterDuff.Mode.DST_ATOP);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Sets the orientation of the RecyclerView using this DividerItemDecoration
     *
     * @param orientation Currently accepted options are {@link ExploreDividerItemDecoration#HORIZONTAL_LIST}
     *                    or {@link ExploreDividerItemDecoration#VERTICAL_LIST}
     */
    private void setOrientation(int orientation) {
        // Only the LinearLayoutManager orientations are accepted, so getItemOffsets never sees any
        // other value.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * Add offset to RecyclerView Divider
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Vertical lists get a gap below each decorated item. Horizontal lists get a gap to the
        // right, as wide as the divider's intrinsic width.
        if (isDecorated(view, parent)) {
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, mBottomOffset);
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        } else {
            // The default implementation gives zero offsets, so undecorated rows sit flush.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * Helper method for determining whether the view at the current position in the given RecyclerView is
     * being decorated with the given decorator.
     */
    private boolean isDecorated(View view, RecyclerView parent) {
        // Only group and event rows are spaced. Any other holder type gets no offset.
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        return vh instanceof GroupViewHolder || vh instanceof ExploreEventViewHolder;
    }
}
