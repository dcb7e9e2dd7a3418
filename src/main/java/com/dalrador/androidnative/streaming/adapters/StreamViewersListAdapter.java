/*
 * Shows a list of memberships as StreamingMembershipRowView rows in a RecyclerView. Each row is
 * given the current Stream if one was set before the row was created. Binding goes through the
 * BaseViewHolder setData(Object) contract, which casts to Membership and reports a failed cast
 * through RavenUtils rather than throwing.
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

import java.util.ArrayList;
import java.util.List;

public class StreamViewersListAdapter extends RecyclerView.Adapter<StreamViewersListAdapter.MembershipRowViewHolder> {

    private List<Membership> mDataset;
    private Stream mStream;

    /**
     * The list is kept by reference, so the caller's later edits show up once it calls the notify
     * methods.
     */
    public StreamViewersListAdapter(ArrayList<Membership> myDataset) {
        this.mDataset = myDataset;
    }

    @Override
    public MembershipRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StreamingMembershipRowView v = new StreamingMembershipRowView(parent.getContext());

        // Only rows created after setStream get the stream; existing and recycled rows keep
        // whatever they had.
        if(mStream != null)
            v.setStream(mStream);

        return new MembershipRowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MembershipRowViewHolder holder, int position) {
        holder.setData( mDataset.get(position) );
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public static class MembershipRowViewHolder extends BaseViewHolder {
        StreamingMembershipRowView mStreamingMembershipRowView;

        MembershipRowViewHolder(View v) {
            super(v);
            mStreamingMembershipRowView = (StreamingMembershipRowView) v;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            // onBindViewHolder always passes an element of a List<Membership>, so this catch
            // matters only for other callers that pass a different type.
            try {
                mStreamingMembershipRowView.setData((Membership) data);
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }

    }

    /**
     * This affects only views created from now on; rows already on screen are not updated.
     */
    public void setStream(Stream stream) {
        this.mStream = stream;
    }
}
