/*
 * Adds spacing after location rows in a RecyclerView without drawing anything. The constructor
 * reads the theme's listDivider drawable, tints it with the primary color and caches a bottom
 * offset from a dimension resource. getItemOffsets reserves space only for children whose holder
 * is a LocationRowViewViewHolder: vertical lists get the dimension as bottom space, and horizontal
 * lists get the divider's intrinsic width as right space.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.adapters.LfcSupportersClubLocationsRecyclerAdapter;
import com.dalrador.androidnative.core.R;

public class LocationsDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int HORIZONTAL_LIST = RecyclerView.HORIZONTAL;
    private static final int VERTICAL_LIST = RecyclerView.VERTICAL;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Static, so each new decoration overwrites the value shared by all instances with the
     * dimension from its own context.
     */
    private static int mBottomOffset;
    private Drawable mDivider;
    private int mOrientation;

    public LocationsDividerItemDecoration(Context context, int orientation) {
        mBottomOffset = context.getResources().getDimensionPixelSize(R.dimen.explore_item_divider_height);
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);

        mDivider.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), PorterDuff.Mode.DST_ATOP);
        // Returns the TypedArray to the pool once the drawable has been read from it.
        a.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        // Only RecyclerView.HORIZONTAL or VERTICAL are accepted; any other value makes
        // construction fail.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isDecorated(view, parent)) {
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, mBottomOffset);
            } else {
                // Horizontal lists reserve the divider drawable's intrinsic width to the right of
                // each location row.
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        } else {
            // Other holders fall back to the base implementation, which gives zero offsets.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private boolean isDecorated(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

        if (holder instanceof LfcSupportersClubLocationsRecyclerAdapter.LocationRowViewViewHolder) {
            return true;
        }
        return false;
    }
}
