/*
 * Builds the menu of actions for one event: viewing attendees is added first in every case, then
 * delete and report only where PermissionUtils allows them.
 */
package com.dalrador.androidnative.events.util.contentoptions;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.util.PermissionUtils;

import java.util.ArrayList;

public class EventContentOptionsUtils {

    public enum EventContentOptions {
        REPORT,
        DELETE, SHARE, VIEW_ATTENDEES
    }

    private EventContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Returns a new list per call whose order follows the add order, so a user allowed everything
     * gets VIEW_ATTENDEES, DELETE, REPORT. Reads event.group, so a null event throws
     * NullPointerException.
     */
    public static ArrayList<EventContentOptions> getContentOptions(Event event) {
        ArrayList<EventContentOptionsUtils.EventContentOptions> options = new ArrayList<>();

        options.add(EventContentOptionsUtils.EventContentOptions.VIEW_ATTENDEES);

        if (PermissionUtils.canDeleteEvent(event, event.group))
            options.add(EventContentOptionsUtils.EventContentOptions.DELETE);
        if (PermissionUtils.canFlagContent())
            options.add(EventContentOptionsUtils.EventContentOptions.REPORT);
        return options;
    }
}
