package com.dalrador.androidnative.core.models;

/**
 * A marker set in a stream, which members can be tagged in.
 */
public class StreamMarker {
    public int id;
}
