/*
 * Binds a list of PostMedia items to a RecyclerView, one ExploreMediaView per row. Each holder
 * wraps a freshly built view, and binding hands the item at the bound position to that holder.
 */
package com.dalrador.androidnative.explore.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.explore.viewholders.FeaturedMediaViewHolder;
import com.dalrador.androidnative.explore.views.ExploreMediaView;

import java.util.ArrayList;

public class FeaturedMediaRecyclerAdapter extends RecyclerView.Adapter<FeaturedMediaViewHolder> {

    /**
     * The list is held as given, not copied, so changes to it appear only after the owner notifies
     * this adapter.
     */
    private ArrayList<PostMedia> mDataset;

    public FeaturedMediaRecyclerAdapter(ArrayList<PostMedia> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public FeaturedMediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ExploreMediaView exploreMediaView = new ExploreMediaView(parent.getContext());

        return new FeaturedMediaViewHolder(exploreMediaView);
    }

    @Override
    public void onBindViewHolder(@NonNull FeaturedMediaViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
