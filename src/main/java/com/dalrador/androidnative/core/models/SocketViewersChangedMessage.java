package com.dalrador.androidnative.core.models;

/**
 * Payload of the "update viewers" socket event.
 */
public class SocketViewersChangedMessage {
    public Viewers viewers;

    public class Viewers {
        public Current current;

        public class Current {
            public int count;
        }
    }
}
