/*
 * Lists TimeZone objects, one inflated row each. Binding stores the zone in its holder, shows the
 * zone's id as the name and fills the offset text from formatOffset; a tap passes the stored zone
 * to the click listener if one was set through setClickListener.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.interfaces.RecyclerViewClickListener;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row per time zone, showing its GMT offset and id. A tap hands the zone to the click listener.
 */
public class TimezoneListRecyclerAdapter extends RecyclerView.Adapter<TimezoneListRecyclerAdapter.ViewHolder> {
    private List<TimeZone> mDataset;
    private RecyclerViewClickListener mClickListener;

    public TimezoneListRecyclerAdapter(List<TimeZone> myDataset) {
        mDataset = myDataset;
    }

    /**
     * May be set at any time, because holders read it only when tapped; with none set, taps do
     * nothing.
     */
    public void setClickListener(RecyclerViewClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timezone_list_row, parent, false);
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

    /**
     * Formats the raw offset as GMT+hh:mm, e.g. 19800000 ms becomes GMT+05:30.
     */
    private static String formatOffset(TimeZone timeZone) {
        // getRawOffset leaves out daylight saving, so a zone shows its standard offset all year;
        // integer division drops any leftover seconds.
        int offsetMinutes = timeZone.getRawOffset() / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken first so hours and minutes are formatted from a positive value:
        // -12600000 ms gives -210 minutes, then 210, printed as GMT-03:30, and zero prints as
        // GMT+00:00. Locale.US keeps the digits ASCII whatever the device locale.
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Non-static so onClick can read the adapter's click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameText;
        private TextView mOffsetText;
        private TimeZone mTimeZone;

        public ViewHolder(View v) {
            super(v);
            mNameText = v.findViewById(R.id.timezone_list_row_name_text);
            mOffsetText = v.findViewById(R.id.timezone_list_row_offset_text);
            v.setOnClickListener(this);
        }

        public void setData(TimeZone timeZone) {
            mTimeZone = timeZone;
            mNameText.setText(timeZone.getID());
            mOffsetText.setText(formatOffset(timeZone));
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemSelected(mTimeZone);
            }
        }
    }
}
