/*
 * Supplies a RecyclerView with one DirectoryRowView per Membership: each new holder wraps a fresh
 * DirectoryRowView, and each bind passes the membership at that position to
 * DirectoryViewHolder.setData.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.core.views.DirectoryRowView;

import java.util.List;

/**
 * One directory row per membership. The list is held by reference, so its owner must notify after
 * changing it.
 */
public class DirectoryListRecyclerAdapter extends RecyclerView.Adapter<DirectoryViewHolder> {

    private List<Membership> mDataset;

    public DirectoryListRecyclerAdapter(List<Membership> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout params are set here, so the row's size comes from DirectoryRowView itself or
        // from the RecyclerView's defaults.
        DirectoryRowView view = new DirectoryRowView(parent.getContext());
        return new DirectoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
