/*
 * Supplies a MediaViewHelperInterface that turns a media object into a new EventView filled with
 * that event.
 */
package com.dalrador.androidnative.events.utils;

import com.dalrador.androidnative.core.interfaces.MediaViewHelperInterface;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.events.views.EventView;

public class EventsModuleUtils {

    public static MediaViewHelperInterface getEventMediaViewHelper() {
        // The media argument is cast to Event, so any other type throws ClassCastException when
        // the helper runs.
        return (context, media) -> {
            Event event = (Event) media;
            EventView eventView = new EventView(context);
            eventView.setData(event);
            return eventView;
        };
    }

}
