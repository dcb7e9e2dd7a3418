/*
 * Binds a list of store items to a RecyclerView, creating a StoreItemView for each row and handing
 * that row's item to the view holder's setData.
 */
package com.dalrador.androidnative.drundstore.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.drundstore.viewholders.StoreItemViewHolder;
import com.dalrador.androidnative.drundstore.views.StoreItemView;

import java.util.ArrayList;
import java.util.List;

public class StoreItemRecyclerAdapter extends RecyclerView.Adapter<StoreItemViewHolder>{
    private List<StoreItem> mStoreItems;

    /**
     * Keeps a reference to the caller's list without copying it, so getItemCount and
     * onBindViewHolder always read its current contents. The owner must call the adapter's notify
     * methods after changing it.
     */
    public StoreItemRecyclerAdapter(ArrayList<StoreItem> dataset){ mStoreItems = dataset; }

    @Override
    public StoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoreItemView v = new StoreItemView(parent.getContext());
        return new StoreItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StoreItemViewHolder holder, int position) {
        StoreItem d = mStoreItems.get(position);
        holder.setData(d);
    }

    @Override
    public int getItemCount() {
        return mStoreItems.size();
    }
}
