package com.dalrador.androidnative.core.models;

/**
 * Payload of the "new message" socket event.
 */
public class SocketChatMessageResponse {
    public SocketChatMessage[] data;
}
