/*
 * Binds an Event to an EventView row in a selection list and passes taps on that row to the
 * supplied listener along with the bound event.
 */
package com.dalrador.androidnative.events.viewholders;

import android.view.View;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.events.views.EventView;

public class EventSelectViewHolder extends BaseViewHolder {
    public interface EventClickListener {
        void onClick(Event event);
    }

    private EventView mEventView;
    private Event mEvent;

    private EventClickListener mClickListener;

    public EventSelectViewHolder(View itemView, EventClickListener clickListener) {
        super(itemView);
        this.mClickListener = clickListener;
        // The cast means the row view must be an EventView, or construction throws
        // ClassCastException.
        this.mEventView = (EventView) itemView;

        // The click handler is set once but reads mEvent at tap time, so it reports the latest
        // bound event; taps with no bound event or no listener do nothing.
        this.mEventView.setClickListener(view -> {
            if (mClickListener != null && mEvent != null) {
                mClickListener.onClick(mEvent);
            }
        });
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // Data that is not an Event is ignored, and the earlier binding stays in place.
        if (data instanceof Event) {
            mEvent = (Event) data;
            mEventView.setData(mEvent);
            // The chevron is turned on only when the event has at least one sub-event.
            if (mEvent.subEvents != null && mEvent.subEvents.count > 0) {
                mEventView.setShowMoreChevron(true);
            }
        }
    }
}
