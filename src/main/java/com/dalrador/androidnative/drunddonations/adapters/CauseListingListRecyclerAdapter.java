package com.dalrador.androidnative.drunddonations.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.drundstore.viewholders.StoreItemViewHolder;
import com.dalrador.androidnative.drundstore.views.StoreItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the store listings of one donation cause, each drawn as a store item row.
 */
public class CauseListingListRecyclerAdapter extends RecyclerView.Adapter<StoreItemViewHolder> {

	private List<StoreItem> mDataset;

	/**
	 * Keeps the caller's list itself, so the owner changes it in place and calls the notify
	 * methods after each change.
	 */
	public CauseListingListRecyclerAdapter(ArrayList<StoreItem> dataset) {
		mDataset = dataset;
	}

	@Override
	public StoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		StoreItemView view = new StoreItemView(parent.getContext());
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new StoreItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(StoreItemViewHolder holder, int position) {
		holder.setData(mDataset.get(position));
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}
}
