package com.dalrador.androidnative.core.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.NoContentModel;
import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.views.NoContentView;
import com.dalrador.androidnative.core.views.StreamViewerChatMessageView;

import java.util.List;

/**
 * Chat messages of a stream. The dataset holds SocketChatMessage rows and may hold a
 * NoContentModel, which shows as an empty-chat placeholder.
 */
public class StreamViewerChatMessagesListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_MESSAGE = 1;
    private static final int ITEM_TYPE_NO_CONTENT = 2;

    private List<Object> mDataset;
    private boolean mUseLightText = false;

    public StreamViewerChatMessagesListRecyclerAdapter(List<Object> dataset) {
        mDataset = dataset;
    }

    /**
     * Light text is used when the chat is drawn over the video. Rows made from now on use it.
     */
    public void setUseLightText(boolean useLightText) {
        mUseLightText = useLightText;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position) instanceof NoContentModel ? ITEM_TYPE_NO_CONTENT : ITEM_TYPE_MESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == ITEM_TYPE_NO_CONTENT) {
            NoContentView noContentView = new NoContentView(parent.getContext());
            noContentView.hideActionButton();
            view = noContentView;
        } else {
            view = new StreamViewerChatMessageView(parent.getContext());
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mDataset.get(position);
        if (item instanceof SocketChatMessage) {
            StreamViewerChatMessageView messageView = (StreamViewerChatMessageView) holder.itemView;
            // The text color is read by setData, so it is set first.
            messageView.setUseLightText(mUseLightText);
            messageView.setData((SocketChatMessage) item);
        } else if (item instanceof NoContentModel) {
            ((NoContentView) holder.itemView).setData((NoContentModel) item);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
