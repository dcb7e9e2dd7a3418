/*
 * Binds a MainEvent item to an EventSelectDetailsView by unwrapping its inner Event. Taps on the
 * view are passed to the supplied listener with that inner Event.
 */
package com.dalrador.androidnative.events.viewholders;

import android.view.View;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.events.models.MainEvent;
import com.dalrador.androidnative.events.views.EventSelectDetailsView;

public class MainEventViewHolder extends BaseViewHolder {

    public static final String TAG = "MainEventViewHolder";

    public interface EventClickListener {
        void onClick(Event data);
    }

    private EventSelectDetailsView mEventView;
    private Event mEvent;

    private EventClickListener mClickListener;

    public MainEventViewHolder(View itemView, EventClickListener clickListener) {
        super(itemView);
        // The cast means the row view must be an EventSelectDetailsView, or construction throws
        // ClassCastException.
        this.mEventView = (EventSelectDetailsView) itemView;
        this.mClickListener = clickListener;

        // The handler reads mEvent at tap time, so it follows the latest binding; nothing is sent
        // before a MainEvent is bound or when the listener is null.
        this.mEventView.setClickListener(view -> {
            if (mClickListener != null && mEvent != null) {
                mClickListener.onClick(mEvent);
            }
        });
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Only MainEvent data is bound; other types are ignored, leaving the earlier event in
            // mEvent and on the view.
            if (data instanceof MainEvent) {
                MainEvent mainEvent = (MainEvent) data;
                mEvent = mainEvent.event;
                mEventView.setData(mEvent);
            }
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }
}
