/*
 * Supplies a RecyclerView with one NotificationView per Notification. Each created view gets
 * RecyclerView layout params for full width and content height before it is wrapped, and each bind
 * passes the notification at that position to the view the holder keeps.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.views.NotificationView;
import com.dalrador.androidnative.core.models.notifications.Notification;

import java.util.List;

/**
 * One NotificationView per notification. The row itself handles taps.
 */
public class NotificationsListRecyclerAdapter extends RecyclerView.Adapter<NotificationsListRecyclerAdapter.ViewHolder> {
    /**
     * The same list object the caller passed in; item count and binding read it live, so it must
     * not shrink without a notify call or get(position) can go out of range.
     */
    private List<Notification> mDataset;

    public NotificationsListRecyclerAdapter(List<Notification> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NotificationView view = new NotificationView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mNotificationView.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private NotificationView mNotificationView;

        public ViewHolder(View v) {
            super(v);
            mNotificationView = (NotificationView) v;
        }
    }
}
