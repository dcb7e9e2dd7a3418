package com.dalrador.androidnative.base.util.contentoptions;

import com.dalrador.androidnative.core.models.MessageThread;

import java.util.ArrayList;

public class MessageThreadContentOptionsUtils {

    private MessageThreadContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * The thread argument is not read; every thread gets the same list, holding only DELETE.
     */
    public static ArrayList<MessageThreadContentOptions> getContentOptions(MessageThread messageThread) {
        ArrayList<MessageThreadContentOptions> list = new ArrayList<>();
        list.add(MessageThreadContentOptions.DELETE);
        return list;
    }

    public enum MessageThreadContentOptions {
        DELETE,
    }

}
