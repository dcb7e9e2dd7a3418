package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * This class handles muted/unmuted socket stream message events from the server.
 */
public class SocketStreamMutingEvent {
    public Message message;

    public class Message {
        /**
         * true means the author was muted and false means unmuted. Author identifies the member
         * concerned.
         */
        public boolean muted;
        public Author author;

        public class Author {
            public int id;
            @SerializedName("display_name")
            public String displayName;
        }
    }
}
