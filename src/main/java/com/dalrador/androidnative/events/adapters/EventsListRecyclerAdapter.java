/*
 * Shows a list of events in a RecyclerView, one EventView per row, each row built fresh in
 * onCreateViewHolder and filled by passing the event at that position to the holder's setData. The
 * list is kept by reference, so changes to it show only after the owner calls a notify method.
 */
package com.dalrador.androidnative.events.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.events.viewholders.EventViewHolder;
import com.dalrador.androidnative.events.views.EventView;

import java.util.List;

public class EventsListRecyclerAdapter extends RecyclerView.Adapter<EventViewHolder> {

    /**
     * Held by reference; its size is the row count and each index is the row position.
     */
    private List<Event> mDataset;

    public EventsListRecyclerAdapter(List<Event> dataset) {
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
