package com.dalrador.androidnative.core.models;

/**
 * One entry of a stream chat socket event. message.type is a SocketMessageTypes key.
 */
public class SocketChatMessage {
    public Message message;

    public class Message {
        public String type;

        public String text;

        public Membership author;
    }

    /**
     * Null when there is no message, author or small avatar.
     */
    public String getSmallAuthorAvatar() {
        if (message != null && message.author != null) {
            return message.author.getSmallAvatar();
        }
        return null;
    }
}
