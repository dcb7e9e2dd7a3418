/*
 * Recycler view holder that shows a Membership on an ExplorePeopleCardView. The two-argument
 * constructor also sends taps on the card container and on the follow frame to an adapter
 * listener, passing the holder's position. The row is then bound through setData, and the listener
 * decides what each tap does.
 */
package com.dalrador.androidnative.explore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.adapters.ExplorePagesRecyclerAdapter;
import com.dalrador.androidnative.explore.views.ExplorePeopleCardView;

public class ExplorePagesViewHolder extends BaseViewHolder {

    private ExplorePeopleCardView mExplorePeopleCardView;

    public ExplorePagesViewHolder(@NonNull View itemView) {
        super(itemView);
        setExplorePeopleCardView(itemView);
    }

    /**
     * The listener takes the card and follow toggle taps in place of the card's own handlers. It
     * is given the adapter position at tap time.
     */
    public ExplorePagesViewHolder(@NonNull View itemView, final ExplorePagesRecyclerAdapter.ExplorePagesAdapterListener listener) {
        // Runs the cast of the item view first, so the click wiring below works on a view already
        // known to be a people card.
        this(itemView);
        // The layout must contain both ids, or findViewById returns null and this call throws.
        itemView.findViewById(R.id.explore_people_card_view_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not when the holder is built, so it
                // follows rows that have moved; RecyclerView gives NO_POSITION (-1) if the row is
                // no longer bound.
                listener.cardViewOnClick(view, getAdapterPosition());
            }
        });
        itemView.findViewById(R.id.explore_people_follow_click_frame_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same position lookup as the card tap, but routed to the follow toggle callback.
                listener.followToggleButtonOnClick(view, getAdapterPosition());
            }
        });
    }

    private void setExplorePeopleCardView(@NonNull View itemView) {
        // Throws ClassCastException unless the item view is an ExplorePeopleCardView.
        mExplorePeopleCardView = (ExplorePeopleCardView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // Anything that is not a Membership leaves the card unchanged.
        if (data instanceof Membership) {
            mExplorePeopleCardView.setData((Membership) data);
        }
    }
}
