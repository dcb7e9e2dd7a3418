/*
 * StorePointsBundleRecyclerAdapter creates a PointsBundleView for each row and wraps it in this
 * holder. On bind it passes in the StoreItem at that position, and the holder hands it to the
 * view.
 */
package com.dalrador.androidnative.drundstore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.drundstore.views.PointsBundleView;

public class PointsBundleViewHolder extends BaseViewHolder {

    /**
     * This field and itemView refer to one object, so this holder does not set or replace the view
     * in any other place.
     */
    private PointsBundleView mPointsBundleView;

    public PointsBundleViewHolder(@NonNull View itemView) {
        super(itemView);
        // itemView must be a PointsBundleView, or construction throws ClassCastException.
        mPointsBundleView = (PointsBundleView) itemView;
    }

    /**
     * Data that is null or not a StoreItem is skipped, so the row keeps what it was last bound to.
     */
    @Override
    public void setData(Object data) {
        if (data instanceof StoreItem) {
            mPointsBundleView.setData((StoreItem) data);
        }
    }
}
