/*
 * Lists nearby places as checkin_create_location_row rows with name, optional address and check
 * mark. Selection state lives on each Data object through isClicked and canSelect, which rows only
 * read when bound. Taps on selectable rows go to an optional CheckinLocationSelectedListener. The
 * check mark changes only when a row is rebound, so whoever updates the selection must notify the
 * adapter for it to move.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.CheckinLocationSelectedListener;
import com.dalrador.androidnative.core.models.Location;

import java.util.List;

/**
 * One row per nearby place, with its name, address and a check mark on the selected place. Taps
 * are handed to the listener, which decides the selection.
 */
public class CheckinCreateRecyclerAdapter extends RecyclerView.Adapter<CheckinCreateRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference; the owner changes it and notifies the adapter.
     */
    private List<Location.Google.Place.Data> mDataset;
    private CheckinLocationSelectedListener mListener;

    public CheckinCreateRecyclerAdapter(List<Location.Google.Place.Data> myDataset) {
        mDataset = myDataset;
    }

    public void setListener(CheckinLocationSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_create_location_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameText;
        private TextView mAddressText;
        private ImageView mCheckImage;
        private Location.Google.Place.Data mLocation;

        public ViewHolder(View v) {
            super(v);
            mNameText = v.findViewById(R.id.checkin_create_location_row_name_text);
            mAddressText = v.findViewById(R.id.checkin_create_location_row_address_text);
            mCheckImage = v.findViewById(R.id.checkin_create_location_row_check_image);
            v.setOnClickListener(this);
        }

        public void setData(Location.Google.Place.Data location) {
            mLocation = location;
            mNameText.setText(location.getName());

            String address = location.getAddress();
            // A null address hides the line. A present one sets VISIBLE again, because a reused
            // row may have been hidden before.
            if (address != null) {
                mAddressText.setText(address);
                mAddressText.setVisibility(View.VISIBLE);
            } else {
                mAddressText.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the check mark's space reserved while no place is
            // selected.
            mCheckImage.setVisibility(location.isClicked() ? View.VISIBLE : View.INVISIBLE);
            // Places that cannot be selected are shown disabled, and onClick ignores them as well.
            itemView.setEnabled(location.canSelect);
        }

        @Override
        public void onClick(View view) {
            // A tap is ignored when no listener is set, nothing has been bound yet, or the place
            // cannot be selected.
            if (mListener != null && mLocation != null && mLocation.canSelect) {
                mListener.onItemClicked(mLocation);
            }
        }
    }
}
