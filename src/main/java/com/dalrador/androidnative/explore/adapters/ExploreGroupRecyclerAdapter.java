/*
 * Feeds a RecyclerView from one mixed list of groups, section headers and footers. getItemViewType
 * maps each element's class to a view type, and onCreateViewHolder builds the matching row or
 * header/footer holder. onBindViewHolder gives headers and footers only their text and passes
 * anything else whole. An optional row click listener is handed to group holders when they are
 * created, so it must be set before the list is first laid out to reach every row.
 */
package com.dalrador.androidnative.explore.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.RecyclerFooter;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExploreFooterViewHolder;
import com.dalrador.androidnative.explore.viewholders.ExploreRecyclerHeaderViewHolder;
import com.dalrador.androidnative.explore.viewholders.GroupViewHolder;
import com.dalrador.androidnative.explore.views.ExploreGroupRowView;
import com.dalrador.androidnative.explore.views.ExploreRecyclerFooterView;
import com.dalrador.androidnative.explore.views.ExploreRecyclerHeaderView;

import java.util.ArrayList;

public class ExploreGroupRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Returned for an element of any other class. onCreateViewHolder then builds a group row for
     * it through its default branch.
     */
    private static final int ITEM_TYPE_UNKNOWN = -1;
    private static final int ITEM_TYPE_GROUP_CONTENT = 0;
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_FOOTER = 2;

    private ArrayList<Object> mDataset;
    /**
     * Optional, and read only when group holders are created.
     */
    private ExploreGroupsAdapterListener mOnClickListener;

    /**
     * Receives the tapped view and its adapter position.
     */
    public interface ExploreGroupsAdapterListener {
        void rowOnClick(View view, int position);
    }

    /**
     * No listener is set, so rows are built without a click callback until setOnClickListener is
     * called.
     */
    public ExploreGroupRecyclerAdapter(ArrayList<Object> dataset) {
        mDataset = dataset;
    }

    public ExploreGroupRecyclerAdapter(ArrayList<Object> dataset, ExploreGroupsAdapterListener listener) {
        mDataset = dataset;
        mOnClickListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                ExploreRecyclerHeaderView headerView = new ExploreRecyclerHeaderView(parent.getContext());
                return new ExploreRecyclerHeaderViewHolder(headerView);
            case ITEM_TYPE_FOOTER:
                ExploreRecyclerFooterView footerView = new ExploreRecyclerFooterView(parent.getContext());
                return new ExploreFooterViewHolder(footerView);
            // The default branch also catches ITEM_TYPE_UNKNOWN, so unrecognized elements get a
            // group row.
            case ITEM_TYPE_GROUP_CONTENT:
            default:
                // The listener is read at creation time, so each holder keeps the listener that
                // was current when it was built.
                if (mOnClickListener == null) {
                    return new GroupViewHolder(new ExploreGroupRowView(parent.getContext()));
                }
                return new GroupViewHolder(new ExploreGroupRowView(parent.getContext()), mOnClickListener);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        DLog.d("onBindViewHolder:");
        // Headers and footers are matched by class first. Anything else, groups included, is
        // passed to the holder unchanged.
        if (mDataset.get(position) instanceof RecyclerSectionHeader) {
            holder.setData(((RecyclerSectionHeader) (mDataset.get(position))).getText());
        } else if (mDataset.get(position) instanceof RecyclerFooter) {
            holder.setData(((RecyclerFooter) (mDataset.get(position))).getText());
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
        if (mDataset.get(position) instanceof Group) {
            return ITEM_TYPE_GROUP_CONTENT;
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
     * Only holders created after this call receive the new listener. Holders that already exist
     * keep the listener they were built with.
     */
    public void setOnClickListener(ExploreGroupsAdapterListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
