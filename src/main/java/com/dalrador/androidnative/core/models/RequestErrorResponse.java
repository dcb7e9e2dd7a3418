package com.dalrador.androidnative.core.models;

/**
 * A failed request as handed to the view: whether to show an error, and the string resource of
 * the message.
 */
public class RequestErrorResponse {
    public boolean showError;

    public int stringRef;
}
