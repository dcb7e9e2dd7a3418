/*
 * Shows the memberships tied to a stream as StreamingMembershipRowView rows in a RecyclerView,
 * with one adapter-wide switch that turns off each row's mute button. The adapter reads the
 * caller's list directly. setStream and disableMutingButtons are both one-way settings kept on the
 * adapter. The stream reaches only rows created afterwards, while the muting flag is copied into
 * each holder at bind time and stays set there.
 */
package com.dalrador.androidnative.streaming.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.streaming.views.StreamingMembershipRowView;

import java.util.List;

public class StreamViewerListRecyclerAdapter extends RecyclerView.Adapter<StreamViewerListRecyclerAdapter.ViewHolder> {

    private List<Membership> mDataset;

    private Stream mStream;

    /**
     * Once set to true, this is never cleared. Any row bound after the call has its mute button
     * disabled.
     */
    private boolean mDisableMutingButtons;


    public StreamViewerListRecyclerAdapter(List<Membership> dataset) {
        super();
        this.mDataset = dataset;
    }


    @Override
    public StreamViewerListRecyclerAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType
    ) {

        StreamingMembershipRowView membershipView = new StreamingMembershipRowView(parent.getContext());
        if (mStream != null) {
            membershipView.setStream(mStream);
        }

        return new ViewHolder(membershipView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The flag is pushed to the holder before setData, so the mute button is disabled during
        // this same bind.
        if (mDisableMutingButtons) {
            holder.disableMutingButtons();
        }

        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void disableMutingButtons() {
        mDisableMutingButtons = true;
    }

    public void setStream(Stream stream) {
        mStream = stream;
    }

    /**
     * ViewHolder used to display list of membership elements.
     */
    public static class ViewHolder extends BaseViewHolder {
        private StreamingMembershipRowView mMembershipRowView;

        /**
         * This is sticky per holder: after a recycle the holder keeps disabling the button even if
         * it is rebound elsewhere.
         */
        private boolean mDisableMutingButtons = false;

        public ViewHolder(View v) {
            super(v);
            mMembershipRowView = (StreamingMembershipRowView) v;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            // The mute button is disabled before the cast, so a non-Membership argument still
            // disables it. The resulting ClassCastException is caught and reported through
            // RavenUtils instead of reaching the caller, and the row gets no new data.
            try {
                if (mDisableMutingButtons) {
                    mMembershipRowView.disableMuteButton();
                }
                mMembershipRowView.setData((Membership) data);
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }

        public void disableMutingButtons() {
            mDisableMutingButtons = true;
        }
    }
}
