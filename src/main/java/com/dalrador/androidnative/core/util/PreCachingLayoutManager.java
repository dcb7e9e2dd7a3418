package com.dalrador.androidnative.core.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list (one column unless set otherwise) that lays out one extra screen of rows beyond
 * the visible ones, so they are ready before they scroll into view.
 */
public class PreCachingLayoutManager extends GridLayoutManager {

    private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;

    private final Context mContext;
    private int mExtraLayoutSpace = -1;

    public PreCachingLayoutManager(Context context) {
        super(context, 1);
        mContext = context;
    }

    public void setNumColumns(int columns) {
        setSpanCount(columns);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        mExtraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (mExtraLayoutSpace > 0) {
            return mExtraLayoutSpace;
        }
        if (mContext != null) {
            return mContext.getResources().getDisplayMetrics().heightPixels;
        }
        return DEFAULT_EXTRA_LAYOUT_SPACE;
    }
}
