/*
 * Binds a list of MessageThread objects to a RecyclerView, one MessageThreadView per row. Each row
 * view is created in code at full parent width with wrapping height. Its holder passes the thread
 * at the row's position to that view.
 */
package com.dalrador.androidnative.messages.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.MessageThread;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.messages.views.MessageThreadView;

import java.util.ArrayList;
import java.util.List;

/**
 * One MessageThreadView row per thread. The adapter shows the list it was given, so the owner
 * changes that list and then notifies the adapter.
 */
public class MessageThreadsListRecyclerAdapter extends RecyclerView.Adapter<MessageThreadsListRecyclerAdapter.MessageThreadViewHolder> {

    /**
     * Held by reference, not copied. Adding to or clearing the caller's list changes what the
     * adapter shows once it is notified, and item counts come straight from the list's size.
     */
    private List<MessageThread> mDataset;

    public MessageThreadsListRecyclerAdapter(ArrayList<MessageThread> dataset) {
        mDataset = dataset;
    }

    @Override
    public MessageThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageThreadView view = new MessageThreadView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageThreadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageThreadViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class MessageThreadViewHolder extends BaseViewHolder {
        private final MessageThreadView mMessageThreadView;

        MessageThreadViewHolder(View v) {
            super(v);
            // The cast holds because onCreateViewHolder builds holders only around a
            // MessageThreadView.
            mMessageThreadView = (MessageThreadView) v;
        }

        @Override
        public void setData(Object data) {
            // setData takes an Object from BaseViewHolder. Anything that is not a MessageThread is
            // reported through RavenUtils and is not passed to the view, so the row keeps its
            // previous content instead of crashing the list.
            try {
                mMessageThreadView.setData((MessageThread) data);
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }
    }
}
