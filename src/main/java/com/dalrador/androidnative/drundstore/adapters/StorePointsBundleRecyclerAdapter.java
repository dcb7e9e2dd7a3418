package com.dalrador.androidnative.drundstore.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.drundstore.viewholders.PointsBundleViewHolder;
import com.dalrador.androidnative.drundstore.views.PointsBundleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain list of points bundles, each drawn by a PointsBundleView.
 */
public class StorePointsBundleRecyclerAdapter extends RecyclerView.Adapter<PointsBundleViewHolder> {
    private List<StoreItem> mPointsBundles;

    /**
     * Keeps the caller's list itself, so the owner changes it in place and calls the notify
     * methods after each change.
     */
    public StorePointsBundleRecyclerAdapter(ArrayList<StoreItem> dataset) {
        mPointsBundles = dataset;
    }

    @Override
    public PointsBundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PointsBundleView v = new PointsBundleView(parent.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PointsBundleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PointsBundleViewHolder holder, int position) {
        holder.setData(mPointsBundles.get(position));
    }

    @Override
    public int getItemCount() {
        return mPointsBundles.size();
    }
}
