/*
 * Supplies a RecyclerView with one CommunityView row per entry of a membership list.
 * onCreateViewHolder builds a bare CommunityView with full width and content height, the
 * ViewHolder keeps it cast as a CommunityView, and onBindViewHolder hands that view the membership
 * at the bound position.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.modules.communityswitcher.CommunityView;
import com.dalrador.androidnative.core.models.DalradorMembership;

import java.util.List;

/**
 * One CommunityView row per account membership. The row itself handles the switch on tap.
 */
public class CommunitySwitcherRecyclerAdapter extends RecyclerView.Adapter<CommunitySwitcherRecyclerAdapter.ViewHolder> {
    /**
     * Kept as the caller's own list rather than a copy, so later changes to it show on screen only
     * after a notify call, and shrinking it without one can push get(position) out of range.
     */
    private List<DalradorMembership> mDataset;

    public CommunitySwitcherRecyclerAdapter(List<DalradorMembership> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommunityView view = new CommunityView(parent.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mCommunityView.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CommunityView mCommunityView;

        public ViewHolder(View v) {
            super(v);
            // The cast holds because onCreateViewHolder always passes a CommunityView; any other
            // view given here throws ClassCastException.
            mCommunityView = (CommunityView) v;
        }
    }
}
