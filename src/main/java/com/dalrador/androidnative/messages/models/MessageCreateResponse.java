package com.dalrador.androidnative.messages.models;

import com.dalrador.androidnative.core.models.Message;
import com.dalrador.androidnative.core.models.MessageThread;

/**
 * A message that was just sent, with its thread as it stands after it. The messaging socket's
 * "new message" event carries the same shape.
 */
public class MessageCreateResponse {
    public Message message;

    public MessageThread thread;
}
