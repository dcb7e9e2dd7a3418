package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;

/**
 * A message conversation in the thread list. The id is the conversation id string.
 */
public class MessageThread implements ContentOptionsContent {
    public String id;

    public Membership[] participants;

    /**
     * Time of the latest message, in milliseconds.
     */
    public long latest;

    /**
     * Text of the latest message.
     */
    public String preview;

    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }
}
