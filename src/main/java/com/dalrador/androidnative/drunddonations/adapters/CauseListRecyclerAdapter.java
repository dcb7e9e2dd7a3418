package com.dalrador.androidnative.drunddonations.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.DonationCause;
import com.dalrador.androidnative.drunddonations.viewholders.DonationCauseViewHolder;
import com.dalrador.androidnative.drunddonations.views.DonationCauseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain list of donation causes.
 */
public class CauseListRecyclerAdapter extends RecyclerView.Adapter<DonationCauseViewHolder> {

	private List<DonationCause> mDataset;

	/**
	 * Keeps the caller's list itself, so the owner changes it in place and calls the notify
	 * methods after each change.
	 */
	public CauseListRecyclerAdapter(ArrayList<DonationCause> dataset) {
		mDataset = dataset;
	}

	@Override
	public DonationCauseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DonationCauseView view = new DonationCauseView(parent.getContext());
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new DonationCauseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DonationCauseViewHolder holder, int position) {
		holder.setData(mDataset.get(position));
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}
}
