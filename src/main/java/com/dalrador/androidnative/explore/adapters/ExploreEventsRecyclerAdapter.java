/*
 * Feeds a RecyclerView from one mixed list of events, section headers and footers. getItemViewType
 * maps each element's class to a view type, and onCreateViewHolder builds the matching view and
 * holder. onBindViewHolder gives headers and footers only their text, while any other element goes
 * to the holder whole. The list is held by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.dalrador.androidnative.explore.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.RecyclerFooter;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.events.views.EventView;
import com.dalrador.androidnative.explore.viewholders.ExploreEventViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExploreFooterViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExploreRecyclerHeaderViewHolder;
import com.dalrador.androidnative.explore.views.ExploreRecyclerFooterView;
import com.dalrador.androidnative.explore.views.ExploreRecyclerHeaderView;

import java.util.ArrayList;

public class ExploreEventsRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Returned for an element of any other class. onCreateViewHolder then falls to its default
     * branch and builds an event view for it.
     */
    private static final int ITEM_TYPE_UNKNOWN = -1;
    private static final int ITEM_TYPE_EVENT_CONTENT = 0;
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_FOOTER = 2;

    /**
     * The same list object the caller passed in, not a copy.
     */
    private ArrayList<Object> mDataset;

    public ExploreEventsRecyclerAdapter(ArrayList<Object> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case ITEM_TYPE_HEADER:
                ExploreRecyclerHeaderView headerView = new ExploreRecyclerHeaderView(parent.getContext());
                return new ExploreRecyclerHeaderViewHolder(headerView);
            case ITEM_TYPE_FOOTER:
                ExploreRecyclerFooterView footerView = new ExploreRecyclerFooterView(parent.getContext());
                return new ExploreFooterViewHolder(footerView);
            case ITEM_TYPE_EVENT_CONTENT:
            // The default branch also catches ITEM_TYPE_UNKNOWN, so unrecognized elements get an
            // EventView holder.
            default:
                EventView eventView = new EventView(parent.getContext());
                return new ExploreEventViewHolder(eventView);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        DLog.d("onBindViewHolder:");
        // Headers and footers are matched by class first. Anything else, events included, is
        // passed to the holder unchanged.
        if (mDataset.get(position) instanceof RecyclerSectionHeader) {
            holder.setData(((RecyclerSectionHeader)(mDataset.get(position))).getText());
        } else if (mDataset.get(position) instanceof RecyclerFooter){
            holder.setData(((RecyclerFooter)(mDataset.get(position))).getText());
        } else {
            holder.setData(mDataset.get(position));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order, so an object matching more than one class gets the first type that
        // fits.
        if (mDataset.get(position) instanceof Event) {
            return ITEM_TYPE_EVENT_CONTENT;
        } else if (mDataset.get(position) instanceof RecyclerFooter) {
            return ITEM_TYPE_FOOTER;
        } else if (mDataset.get(position) instanceof RecyclerSectionHeader) {
            return ITEM_TYPE_HEADER;
        }

        // The error is reported on every call for an unknown element, and -1 is returned instead
        // of throwing, so the list still renders.
        RavenUtils.reportError(
                new Exception("Unknown Type Returned to Explore/People for display"), null);
        return ITEM_TYPE_UNKNOWN;
    }
}
