/*
 * Feeds a RecyclerView with one MemberRowView per Membership in the supporters club member list.
 * getItemViewType returns an ItemTypes ordinal, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts the entry at that position and hands it to the holder. Tapping a row
 * opens the profile screen for that membership's id, but only when the profile module is loaded.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.adapters;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.MemberRowView;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ModuleUtils;

import java.util.ArrayList;
import java.util.List;

public class LfcSupportersClubMembersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The single constant has ordinal 0, which is the view type number getItemViewType gives to
     * Membership entries.
     */
    private enum ItemTypes {
        MEMBERSHIP
    }

    private List<Object> mDataset;

    public LfcSupportersClubMembersRecyclerAdapter(ArrayList<Object> mDataset) {
        this.mDataset = mDataset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType 0 maps back to MEMBERSHIP here, so a MemberRowView is built for it.
        ItemTypes itemTypes = ItemTypes.values()[viewType];
        switch (itemTypes) {
            case MEMBERSHIP:
                MemberRowView memberRowView = new MemberRowView(parent.getContext());
                viewHolder = new MemberRowViewViewHolder(memberRowView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DLog.d("onBindViewHolder:");
        ItemTypes itemType = ItemTypes.values()[getItemViewType(position)];
        switch (itemType) {
            case MEMBERSHIP:
                // The cast holds because this branch is reached only when getItemViewType found a
                // Membership at this position.
                Membership membership = (Membership)this.mDataset.get(position);
                ((MemberRowViewViewHolder)holder).setData(membership);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataset.get(position) instanceof Membership) {
            return ItemTypes.MEMBERSHIP.ordinal();
        }
        return -1;
    }

    /**
     * Keeps the last bound Membership so a tap can open that member's profile.
     */
    public static class MemberRowViewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MemberRowView mMemberRowView;
        private Membership mMembership;

        MemberRowViewViewHolder(View itemView) {
            super(itemView);
            mMemberRowView = (MemberRowView)itemView;
            // The holder listens for clicks on its own row, so each row's tap uses that holder's
            // stored membership.
            mMemberRowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The profile screen opens only when the PROFILE module is loaded, and otherwise the
            // tap does nothing.
            if (ModuleUtils.isModuleLoaded(view.getContext(), ModuleTypes.PROFILE)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target is named by a class-name string through a ComponentName, so no class
                // reference to it is needed here. If no such activity is registered, startActivity
                // throws ActivityNotFoundException.
                intent.setComponent(new ComponentName(view.getContext(), "com.dalrador.androidnative.profile.activities.ProfileActivity"));
                // The profile activity receives the membership id under the key id.
                intent.putExtra("id", mMembership.id);
                view.getContext().startActivity(intent);
            }
        }

        public void setData(Membership membership) {
            // Stored before the row view is filled, so onClick acts on the entry this row
            // currently shows.
            mMembership = membership;
            this.mMemberRowView.setData(membership);
        }
    }
}
