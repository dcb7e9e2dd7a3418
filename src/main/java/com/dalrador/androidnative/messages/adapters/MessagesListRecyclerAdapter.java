/*
 * Binds a list of Message objects to a RecyclerView, one MessageView per row. Each row is built in
 * code at full width with wrapping height. Position 0 shows the first element of the given list.
 */
package com.dalrador.androidnative.messages.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Message;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.messages.views.MessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One MessageView row per message of a thread. The list is newest first and is shown in a
 * reversed layout, so the newest message sits at the bottom.
 */
public class MessagesListRecyclerAdapter extends RecyclerView.Adapter<MessagesListRecyclerAdapter.MessageViewHolder> {

    /**
     * The caller's list is used directly, so the owner changes it and then notifies the adapter.
     * getItemCount and binding both read its current state.
     */
    private List<Message> mDataset;

    public MessagesListRecyclerAdapter(ArrayList<Message> dataset) {
        mDataset = dataset;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageView view = new MessageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class MessageViewHolder extends BaseViewHolder {
        private final MessageView mMessageView;

        MessageViewHolder(View v) {
            super(v);
            // Holders are only built in onCreateViewHolder around a MessageView, so this cast
            // holds.
            mMessageView = (MessageView) v;
        }

        @Override
        public void setData(Object data) {
            // A non-Message object is reported to RavenUtils and left unbound rather than thrown,
            // so one bad item does not crash the list.
            try {
                mMessageView.setData((Message) data);
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }
    }
}
