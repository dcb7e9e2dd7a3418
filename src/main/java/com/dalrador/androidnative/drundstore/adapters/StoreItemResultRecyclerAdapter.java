/*
 * Shows store items in a RecyclerView with two row layouts. getItemViewType picks a type code for
 * each item, onCreateViewHolder builds an auction view or a listing view for that code, and
 * onBindViewHolder passes the item to the holder's setData. The list is read directly from the
 * caller's reference, so changes to it show up after a notify call.
 */
package com.dalrador.androidnative.drundstore.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.drundstore.viewholders.StoreAuctionViewHolder;
import com.dalrador.androidnative.drundstore.viewholders.StoreItemViewHolder;
import com.dalrador.androidnative.drundstore.views.StoreItemAuctionView;
import com.dalrador.androidnative.drundstore.views.StoreItemView;

import java.util.List;

public class StoreItemResultRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<StoreItem> mDataset;

    /**
     * These view-type codes are returned by getItemViewType and switched on in onCreateViewHolder,
     * so the two values must stay distinct.
     */
    private static final int ITEM_TYPE_LISTING = 0;
    private static final int ITEM_TYPE_AUCTION = 1;

    public StoreItemResultRecyclerAdapter(List<StoreItem> dataset){
        mDataset = dataset;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        BaseViewHolder vh;
        switch (viewType) {
            case ITEM_TYPE_AUCTION:
                //auction view
                StoreItemAuctionView auctionView = new StoreItemAuctionView(parent.getContext());
                vh = new StoreAuctionViewHolder(auctionView);
                break;
            case ITEM_TYPE_LISTING:
            // Any unrecognised type code falls through to the listing view, so a holder is always
            // returned.
            default:
                //listing view
                StoreItemView v = new StoreItemView(parent.getContext());
                vh = new StoreItemViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The listing check runs first, so an item flagged as both a listing and an auction gets
        // the listing layout. An item that is neither also falls back to the listing layout.
        if(mDataset.get(position).isListing()) return ITEM_TYPE_LISTING;
        else if(mDataset.get(position).isAuction()) return ITEM_TYPE_AUCTION;
        else return ITEM_TYPE_LISTING;
    }
}
