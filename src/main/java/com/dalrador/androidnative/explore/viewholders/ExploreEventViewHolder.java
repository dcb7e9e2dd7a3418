/*
 * Recycler view holder that binds an Event to the EventView item it wraps.
 */
package com.dalrador.androidnative.explore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.events.views.EventView;

public class ExploreEventViewHolder extends BaseViewHolder {

    private EventView mEventView;

    public ExploreEventViewHolder(@NonNull View itemView) {
        super(itemView);
        // The item view must be an EventView, or construction throws ClassCastException.
        mEventView = (EventView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // Any data that is not an Event, including null, is ignored and the previous binding
        // stays.
        if (data instanceof Event) {
            mEventView.setData((Event) data);
        }
    }
}
