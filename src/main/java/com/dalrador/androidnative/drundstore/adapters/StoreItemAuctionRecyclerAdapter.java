package com.dalrador.androidnative.drundstore.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.drundstore.viewholders.StoreAuctionViewHolder;
import com.dalrador.androidnative.drundstore.views.StoreItemAuctionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain list of auction items, each bound through a StoreAuctionViewHolder.
 */
public class StoreItemAuctionRecyclerAdapter extends RecyclerView.Adapter<StoreAuctionViewHolder> {
    private List<StoreItem> mStoreItems;

    /**
     * Keeps the caller's list itself, so the owner changes it in place and calls the notify
     * methods after each change.
     */
    public StoreItemAuctionRecyclerAdapter(ArrayList<StoreItem> dataset) {
        mStoreItems = dataset;
    }

    @Override
    public StoreAuctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoreItemAuctionView v = new StoreItemAuctionView(parent.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StoreAuctionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StoreAuctionViewHolder holder, int position) {
        holder.setData(mStoreItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mStoreItems.size();
    }
}
