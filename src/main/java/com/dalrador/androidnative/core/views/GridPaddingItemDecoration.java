package com.dalrador.androidnative.core.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts an even gap of padding pixels between the cells of a grid with numColumns columns, with no
 * gap at the outer edges.
 */
public class GridPaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mPadding;
    private final int mNumColumns;

    public GridPaddingItemDecoration(int padding, int numColumns) {
        mPadding = padding;
        mNumColumns = numColumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % mNumColumns;

        // Each cell gives up the same total width, so all columns stay equally wide.
        outRect.left = column * mPadding / mNumColumns;
        outRect.right = mPadding - (column + 1) * mPadding / mNumColumns;
        if (position >= mNumColumns) {
            outRect.top = mPadding;
        }
    }
}
