/*
 * Shows an Event in an EventView row, reporting a wrong data type instead of throwing it.
 */
package com.dalrador.androidnative.events.viewholders;

import android.view.View;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.events.views.EventView;

public class EventViewHolder extends BaseViewHolder {
    private EventView mEventView;

    public EventViewHolder(View itemView) {
        super(itemView);
        mEventView = (EventView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // A failed cast is caught and passed to RavenUtils.reportError with null as its second
        // argument, so setData does not rethrow despite its throws clause.
        try {
            mEventView.setData((Event) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }
}
