/*
 * Recycler view holder that binds a Group to an ExploreGroupRowView and, when a listener is
 * present, sends row taps to it with the holder's position. The listener can come from the
 * constructor or from setOnRowClickListener. Either way, it is attached to the row during setData,
 * so it takes effect from the next bind.
 */
package com.dalrador.androidnative.explore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.adapters.ExploreGroupRecyclerAdapter;
import com.dalrador.androidnative.explore.views.ExploreGroupRowView;

public class GroupViewHolder extends BaseViewHolder {
    private ExploreGroupRowView mGroupView;
    /**
     * Optional; while it is null, binding attaches no click handler.
     */
    ExploreGroupRecyclerAdapter.ExploreGroupsAdapterListener mListener;

    public GroupViewHolder(@NonNull View itemView) {
        super(itemView);
        mGroupView = (ExploreGroupRowView) itemView;
    }

    public GroupViewHolder(@NonNull View itemView, ExploreGroupRecyclerAdapter.ExploreGroupsAdapterListener listener) {
        super(itemView);
        mGroupView = (ExploreGroupRowView) itemView;
        mListener = listener;
    }



    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // If this cast fails, the click wiring below is skipped as well, because the exception
            // jumps straight to the catch.
            mGroupView.setData((Group) data);

            if(mListener != null){
                // Each bind sets a fresh listener on the row, replacing the previous one, so the
                // current mListener is the one used.
                itemView.findViewById(R.id.explore_groups_row_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position is read at tap time; it is -1 (NO_POSITION) once
                        // the row is gone.
                        mListener.rowOnClick(view, getAdapterPosition());
                    }
                });
            }
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    /**
     * Only stores the listener; the row uses it from the next setData call.
     */
    public void setOnRowClickListener(ExploreGroupRecyclerAdapter.ExploreGroupsAdapterListener listener){
        mListener = listener;
    }
}
