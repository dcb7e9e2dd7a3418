package com.dalrador.androidnative.messages.models;

import com.dalrador.androidnative.core.models.Message;
import com.dalrador.androidnative.core.models.MessageThread;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

/**
 * One page of a thread's messages, newest first, together with the thread itself.
 */
public class MessageThreadMessagesResponse extends BasePaginatedResponse {
    public MessageThread thread;

    public Message[] data;
}
