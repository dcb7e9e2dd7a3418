/*
 * Supplies a RecyclerView with one StreamView per Stream. Each created view gets full-width,
 * content-height params and has enableClickListener called once, and each bind passes the stream
 * at that position to the view.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.views.media.StreamView;
import com.dalrador.androidnative.core.models.Stream;

import java.util.List;

/**
 * One StreamView per stream. Tapping a row opens the live or recorded viewer.
 */
public class StreamsListRecyclerAdapter extends RecyclerView.Adapter<StreamsListRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference and read live by every row, so the owner must send a notify call after
     * changing it.
     */
    private List<Stream> mDataset;

    public StreamsListRecyclerAdapter(List<Stream> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StreamView view = new StreamView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        view.enableClickListener();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mStreamView.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private StreamView mStreamView;

        public ViewHolder(View v) {
            super(v);
            // The cast holds because onCreateViewHolder builds every holder here from a
            // StreamView.
            mStreamView = (StreamView) v;
        }
    }
}
