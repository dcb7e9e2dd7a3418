/*
 * Feeds a RecyclerView from one mixed list of Membership entries, section headers and footers,
 * drawing each Membership as an ExplorePeopleCardView. getItemViewType maps each element's class
 * to a view type, and onCreateViewHolder builds the matching holder, passing along the optional
 * listener. onBindViewHolder gives headers and footers their text and gives Membership entries to
 * the holder whole. The list is held by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.dalrador.androidnative.explore.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.RecyclerFooter;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExploreFooterViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExplorePagesViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExploreRecyclerHeaderViewHolder;
import com.dalrador.androidnative.explore.views.ExplorePeopleCardView;
import com.dalrador.androidnative.explore.views.ExploreRecyclerFooterView;
import com.dalrador.androidnative.explore.views.ExploreRecyclerHeaderView;

import java.util.ArrayList;

public class ExplorePagesRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Returned for an element of any other class. onCreateViewHolder then builds a card holder for
     * it through its default branch.
     */
    private static final int ITEM_TYPE_UNKNOWN = -1;
    private static final int ITEM_TYPE_PAGE_CONTENT = 0;
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_FOOTER = 2;

    private ArrayList<Object> mDataset;

    /**
     * Optional, and read only when card holders are created. There is no setter, so it is fixed at
     * construction.
     */
    private ExplorePagesAdapterListener mOnClickListener;

    /**
     * No listener is given, so cards are built without click callbacks.
     */
    public ExplorePagesRecyclerAdapter(ArrayList<Object> dataset) {
        mDataset = dataset;
    }

    public ExplorePagesRecyclerAdapter(ArrayList<Object> dataset, ExplorePagesAdapterListener listener) {
        mDataset = dataset;
        mOnClickListener = listener;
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
            case ITEM_TYPE_PAGE_CONTENT:
            // The default branch also catches ITEM_TYPE_UNKNOWN, so unrecognized elements get a
            // card holder.
            default:
                // With a listener, card and follow toggle taps go to it.
                if (mOnClickListener != null) {
                    return new ExplorePagesViewHolder(new ExplorePeopleCardView(parent.getContext()), mOnClickListener);
                } else {
                    return new ExplorePagesViewHolder(new ExplorePeopleCardView(parent.getContext()));
                }
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        DLog.d("onBindViewHolder:");
        // Only headers, footers and Membership entries are bound. For an element of any other
        // class, the holder is left as it was.
        if (mDataset.get(position) instanceof RecyclerSectionHeader) {
            holder.setData(((RecyclerSectionHeader)(mDataset.get(position))).getText());
        } else if (mDataset.get(position) instanceof RecyclerFooter){
            holder.setData(((RecyclerFooter)(mDataset.get(position))).getText());
        } else if (mDataset.get(position) instanceof Membership) {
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
            return ITEM_TYPE_PAGE_CONTENT;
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

    /**
     * Both callbacks receive the tapped view and its adapter position. One is for a tap on the
     * card, the other for a tap on its follow toggle.
     */
    public interface ExplorePagesAdapterListener {
        void cardViewOnClick(View view, int position);

        void followToggleButtonOnClick(View view, int position);
    }
}
