package com.dalrador.androidnative.core.models;

import java.util.List;

/**
 * Payload of the "stream muting" socket event.
 */
public class SocketStreamMutingEventResponse {
    public List<SocketStreamMutingEvent> data;
}
