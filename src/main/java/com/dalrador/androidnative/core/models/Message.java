/*
 * Holds one chat message parsed from JSON: its author profile and id, message and thread ids,
 * plain and rich text, attached media, timestamp and read flag. A private flag, starting false,
 * backs the ContentOptionsContent methods, which read and set it while an options action runs.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

public class Message implements ContentOptionsContent {

    public Membership author;

    @SerializedName("author_id")
    public int authorId;

    @SerializedName("message_id")
    public String messageId;

    @SerializedName("thread_id")
    public String threadId;

    public Text text;
    public class Text {
        public String plain;
        public String rich;
    }

    public PostMedia[] media;

    public long timestamp;

    public boolean read;

    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingAction) {
        isPerformingContentOptionsAction = performingAction;
    }

    public boolean hasMedia(){
        // Checks only the first slot, so an array whose first element is null counts as having no
        // media.
        return media != null && media.length > 0 && media[0] != null;
    }
    public PostMedia getMedia(int index){
        // The index must not be negative; an index past the end, or a null array, gives null
        // instead of an exception. Example: with length 2 and index 2 the test 2 >= 3 fails, so
        // the result is null.
        return (media != null && media.length >= index + 1)
                ? media[index]
                : null;
    }
}
