/*
 * Feeds announcements to a RecyclerView, creating each row's AnnouncementView in code rather than
 * inflating a layout, and binds it through AnnouncementViewHolder.setData.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.base.views.AnnouncementView;
import com.dalrador.androidnative.core.models.Announcement;

import java.util.List;

/**
 * One AnnouncementView per announcement, in list style. The list is held by reference, so its
 * owner must notify after changing it.
 */
public class AnnouncementListRecyclerAdapter extends RecyclerView.Adapter<AnnouncementViewHolder> {
    private List<Announcement> mDataset;

    public AnnouncementListRecyclerAdapter(List<Announcement> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AnnouncementView view = new AnnouncementView(parent.getContext());
        // A view built in code has no layout params, so full width and wrap-content height are set
        // here for the RecyclerView.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // List style is applied once when the view is created; reused holders keep it.
        view.enableListStyle();
        return new AnnouncementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
