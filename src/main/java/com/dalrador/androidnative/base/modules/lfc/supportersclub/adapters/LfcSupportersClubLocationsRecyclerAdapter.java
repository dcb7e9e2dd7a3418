/*
 * Feeds a RecyclerView with rows for supporters club membership locations. getItemViewType maps
 * each list entry to the ordinal of an ItemTypes value. onCreateViewHolder and onBindViewHolder
 * both turn that number back into the enum to pick the row: a LocationRowView wrapped in a
 * LocationRowViewViewHolder, which then receives the MembershipLocation at that position. The list
 * is kept by reference, so the adapter shows whatever it holds at bind time.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.models.MembershipLocation;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.LocationRowView;
import com.dalrador.androidnative.core.util.DLog;

import java.util.ArrayList;
import java.util.List;

public class LfcSupportersClubLocationsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type numbers are these ordinals, and LOCATION is 0, so adding or reordering constants
     * changes the numbers getItemViewType returns.
     */
    private enum ItemTypes {
        LOCATION
    }

    private List<Object> mDataset;

    public LfcSupportersClubLocationsRecyclerAdapter(ArrayList<Object> mDataset) {
        this.mDataset = mDataset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is the ordinal from getItemViewType, for example 0 gives values()[0], which is
        // LOCATION.
        ItemTypes itemTypes = ItemTypes.values()[viewType];
        switch (itemTypes) {
            case LOCATION: {
                LocationRowView locationRowView = new LocationRowView(parent.getContext());
                viewHolder = new LfcSupportersClubLocationsRecyclerAdapter.LocationRowViewViewHolder(locationRowView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DLog.d("onBindViewHolder:");
        ItemTypes itemType = ItemTypes.values()[getItemViewType(position)];
        switch (itemType) {
            case LOCATION: {
                // The cast holds because this branch is reached only when getItemViewType found a
                // MembershipLocation at this position.
                MembershipLocation membershipLocation = (MembershipLocation)this.mDataset.get(position);
                ((LocationRowViewViewHolder)holder).setData(membershipLocation);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataset.get(position) instanceof MembershipLocation) {
            return ItemTypes.LOCATION.ordinal();
        }
        return -1;
    }

    /**
     * Binds one MembershipLocation to a row view and handles taps on that row.
     */
    public static class LocationRowViewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LocationRowView mLocationRowView;
        private MembershipLocation mMembershipLocation;

        LocationRowViewViewHolder(View itemView) {
            super(itemView);
            mLocationRowView = (LocationRowView) itemView;
            // The holder itself is the row's click listener, so a tap reaches onClick with
            // whichever location was bound last.
            mLocationRowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only logs the tapped id, read from the location stored by setData.
            DLog.d("Clicked on LocationRowView with ID:" + mMembershipLocation.id);
        }

        public void setData(MembershipLocation membershipLocation) {
            // The location is stored for onClick before the row view is filled for display.
            mMembershipLocation = membershipLocation;
            mLocationRowView.setData(membershipLocation);
            mLocationRowView.getData();
        }
    }
}
