/*
 * StoreItemAuctionRecyclerAdapter builds a StoreItemAuctionView for each row and wraps it here.
 * Each bind then sends that position's StoreItem through setData to the view.
 */
package com.dalrador.androidnative.drundstore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.drundstore.views.StoreItemAuctionView;

public class StoreAuctionViewHolder extends BaseViewHolder {

    /**
     * This is the item view, held with its concrete type so that it is cast only once, when the
     * holder is constructed.
     */
    private StoreItemAuctionView mStoreItemAuctionView;

    public StoreAuctionViewHolder(@NonNull View itemView) {
        super(itemView);
        // itemView must be a StoreItemAuctionView, or construction throws ClassCastException.
        mStoreItemAuctionView = (StoreItemAuctionView) itemView;
    }

    /**
     * A StoreItem is passed on to the auction view, and any other value, null included, leaves the
     * row as it was.
     */
    @Override
    public void setData(Object data) {
        if (data instanceof StoreItem) {
            mStoreItemAuctionView.setData((StoreItem) data);
        }
    }
}
