/*
 * Holds the actions offered for a message. getContentOptions returns a new list holding only
 * DELETE and does not read the message it is passed.
 */
package com.dalrador.androidnative.base.util.contentoptions;

import com.dalrador.androidnative.core.models.Message;

import java.util.ArrayList;

public class MessageContentOptionsUtils {

    /**
     * Throws so that even reflective instantiation fails.
     */
    private MessageContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static ArrayList<MessageContentOptions> getContentOptions(Message message){
        ArrayList<MessageContentOptions> list = new ArrayList<>();
        list.add(MessageContentOptions.DELETE);
        return list;
    }

    public enum MessageContentOptions {
        DELETE,
    }

}
