/*
 * Binds each SelectorItem to a SimpleSelectorRow and keeps every row it creates, so a listener set
 * at any time reaches both the rows made earlier, through the stored list, and the rows made
 * later, through mListener at creation.
 */
package com.dalrador.androidnative.core.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.interfaces.CheckoutSelectorRightDrawerCallbackListener;
import com.dalrador.androidnative.core.models.SelectorItem;
import com.dalrador.androidnative.core.viewholders.SimpleSelectorRowViewHolder;
import com.dalrador.androidnative.core.views.SimpleSelectorRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One SimpleSelectorRow per SelectorItem. Every row reports its selection to the listener set with
 * setItemSelectedListener.
 */
public class CheckoutSelectorAdapter extends RecyclerView.Adapter<SimpleSelectorRowViewHolder> {

    private List<SelectorItem> mDataset;
    private CheckoutSelectorRightDrawerCallbackListener mListener;
    /**
     * Holds every row this adapter ever created, so setItemSelectedListener can reach rows that
     * already exist.
     */
    private final List<SimpleSelectorRow> mRows = new ArrayList<>();

    /**
     * The list is kept by reference, so later changes to it show once the adapter is notified.
     */
    public CheckoutSelectorAdapter(List<SelectorItem> dataset) {
        mDataset = dataset;
    }

    @Override
    public SimpleSelectorRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleSelectorRow row = new SimpleSelectorRow(parent.getContext());
        // Null until setItemSelectedListener is called; rows made before then receive the listener
        // later through mRows.
        row.setItemSelectedListener(mListener);
        mRows.add(row);
        return new SimpleSelectorRowViewHolder(row);
    }

    @Override
    public void onBindViewHolder(SimpleSelectorRowViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setItemSelectedListener(CheckoutSelectorRightDrawerCallbackListener listener) {
        mListener = listener;
        // Rows made before the listener was set get it too.
        for (SimpleSelectorRow row : mRows) {
            row.setItemSelectedListener(listener);
        }
    }
}
