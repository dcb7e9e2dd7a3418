/*
 * CauseListingListRecyclerAdapter wraps each StoreItemView it creates in this holder. For every
 * row it binds, the holder passes that row's StoreItem on to the view.
 */
package com.dalrador.androidnative.drundstore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.drundstore.views.StoreItemView;

public class StoreItemViewHolder extends BaseViewHolder {

    /**
     * This is the row's item view, typed as StoreItemView so that setData can call it directly.
     */
    private StoreItemView mStoreItemView;

    public StoreItemViewHolder(@NonNull View itemView) {
        super(itemView);
        // itemView must be a StoreItemView, or construction throws ClassCastException.
        mStoreItemView = (StoreItemView) itemView;
    }

    /**
     * Only a StoreItem reaches the view, and any other argument, null included, leaves its content
     * unchanged.
     */
    @Override
    public void setData(Object data) {
        if (data instanceof StoreItem) {
            mStoreItemView.setData((StoreItem) data);
        }
    }
}
