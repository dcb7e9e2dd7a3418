/*
 * Shows a list of events in a RecyclerView with a single row type: each row is a new EventView
 * wrapped in an EventViewHolder and filled from the event at its position. The adapter keeps the
 * caller's list itself, so edits to that list appear once the caller notifies the adapter.
 */
package com.dalrador.androidnative.events.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.events.viewholders.EventViewHolder;
import com.dalrador.androidnative.events.views.EventView;

import java.util.List;

public class MembershipEventsRecyclerAdapter extends RecyclerView.Adapter<EventViewHolder> {

    /**
     * Not copied; getItemCount and onBindViewHolder read the caller's list directly.
     */
    private List<Event> mDataset;

    public MembershipEventsRecyclerAdapter(List<Event> dataset) {
        mDataset = dataset;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EventView eventView = new EventView(parent.getContext());
        return new EventViewHolder(eventView);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
