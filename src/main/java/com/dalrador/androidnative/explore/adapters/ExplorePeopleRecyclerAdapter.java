/*
 * Feeds a RecyclerView from one mixed list of Membership entries, section headers and footers,
 * drawing people as ExplorePeopleCardView cards. getItemViewType maps each element's class to a
 * view type, onCreateViewHolder builds the matching holder, and onBindViewHolder gives headers and
 * footers only their text while passing anything else whole. There is no click listener here. The
 * list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.dalrador.androidnative.explore.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.RecyclerFooter;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.viewholders.ExploreFooterViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExploreRecyclerHeaderViewHolder;
import com.dalrador.androidnative.explore.viewholders.PeopleViewHolder;
import com.dalrador.androidnative.explore.views.ExplorePeopleCardView;
import com.dalrador.androidnative.explore.views.ExploreRecyclerFooterView;
import com.dalrador.androidnative.explore.views.ExploreRecyclerHeaderView;

import java.util.ArrayList;

public class ExplorePeopleRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Returned for an element of any other class. onCreateViewHolder then builds a people card for
     * it through its default branch.
     */
    private static final int ITEM_TYPE_UNKNOWN = -1;
    private static final int ITEM_TYPE_PEOPLE_CONTENT = 0;
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_FOOTER = 2;

    /**
     * The same list object the caller passed in, not a copy.
     */
    private ArrayList<Object> mDataset;

    public ExplorePeopleRecyclerAdapter(ArrayList<Object> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Logs the header layout resource id; the id is only used in this log.
        DLog.d("onCreateViewHolder: " + R.layout.explore_recycler_header_view);
        switch(viewType) {
            case ITEM_TYPE_HEADER:
                ExploreRecyclerHeaderView headerView = new ExploreRecyclerHeaderView(parent.getContext());
                return new ExploreRecyclerHeaderViewHolder(headerView);
            case ITEM_TYPE_FOOTER:
                ExploreRecyclerFooterView footerView = new ExploreRecyclerFooterView(parent.getContext());
                return new ExploreFooterViewHolder(footerView);
            case ITEM_TYPE_PEOPLE_CONTENT:
            // The default branch also catches ITEM_TYPE_UNKNOWN, so unrecognized elements get a
            // people card.
            default:
                ExplorePeopleCardView peopleCardView = new ExplorePeopleCardView(parent.getContext());
                return new PeopleViewHolder(peopleCardView);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        DLog.d("onBindViewHolder:");
        // Headers and footers are matched by class first. Anything else, Membership included, is
        // passed to the holder unchanged.
        if (mDataset.get(position) instanceof RecyclerSectionHeader) {
            DLog.d("onBindViewHolder: header:");
            holder.setData(((RecyclerSectionHeader)(mDataset.get(position))).getText());
        } else if (mDataset.get(position) instanceof RecyclerFooter){
            DLog.d("onBindViewHolder: footer:");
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
        if (mDataset.get(position) instanceof Membership) {
            return ITEM_TYPE_PEOPLE_CONTENT;
        } else if (mDataset.get(position) instanceof RecyclerFooter) {
            return ITEM_TYPE_FOOTER;
        } else if (mDataset.get(position) instanceof RecyclerSectionHeader) {
            return ITEM_TYPE_HEADER;
        }

        // The error is reported on every call for an unknown element, and -1 is returned instead
        // of throwing.
        RavenUtils.reportError(
                new Exception("Unknown Type Returned to Explore/People for display"), null);
        return ITEM_TYPE_UNKNOWN;
    }
}
