package com.dalrador.androidnative.core.models;

/**
 * An item picked from the device's media store. uri is the content URI as a string, so the list
 * can be passed between screens as Gson JSON.
 */
public class CursorMediaContent {
    public String uri;
}
