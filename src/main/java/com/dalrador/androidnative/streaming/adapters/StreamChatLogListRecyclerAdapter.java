/*
 * Binds socket chat messages to StreamChatLogRow views in a RecyclerView and colors each author's
 * display name with a color looked up by author id. The adapter reads the caller's list directly,
 * so the caller must call the notify methods after changing that list. A Stream given through
 * setStream reaches only the rows created after that call.
 */
package com.dalrador.androidnative.streaming.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.util.ChatColors;
import com.dalrador.androidnative.streaming.views.StreamChatLogRow;

import java.util.List;

public class StreamChatLogListRecyclerAdapter extends RecyclerView.Adapter<StreamChatLogListRecyclerAdapter.ViewHolder> {
    private List<SocketChatMessage> mDataset;
    private ChatColors mChatColors;
    private Stream mStream;

    public StreamChatLogListRecyclerAdapter(List<SocketChatMessage> dataset, ChatColors chatColors) {
        this.mDataset = dataset;
        this.mChatColors = chatColors;
    }

    @Override
    public StreamChatLogListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        // create a new view
        StreamChatLogRow view = new StreamChatLogRow(parent.getContext());
        // Rows created before setStream never receive the stream, because recycled holders are not
        // updated.
        if(mStream != null)
            view.setStream(mStream);

        // keep a reference to the view in the ViewHolder to avoid findViewById
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SocketChatMessage messageItem = mDataset.get(position);
        // Entries that are null or carry no message are skipped without binding, but getItemCount
        // still counts them.
        if(messageItem == null || messageItem.message == null) return;
        // bind the message and color the author's display name
        holder.setData(messageItem);
        holder.mStreamChatLogRow.setData(messageItem.message);
        // When a message has no author, no color is looked up and the row's name color is left as
        // it was.
        if(messageItem.message.author != null)
            holder.mStreamChatLogRow.setDisplayNameColor(mChatColors.getColor(messageItem.message.author.id));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private StreamChatLogRow mStreamChatLogRow;
        private SocketChatMessage mChatMessage;

        public ViewHolder(View v) {
            super(v);
            // The cast holds because onCreateViewHolder always creates a StreamChatLogRow.
            mStreamChatLogRow = (StreamChatLogRow) v;
        }

        public void setData(SocketChatMessage chatMessage) {
            mStreamChatLogRow.setData(chatMessage.message);
            mChatMessage = chatMessage;
        }
    }

    public void setStream(Stream stream) {
        mStream = stream;
    }
}
