package com.dalrador.androidnative.core.interfaces;

/**
 * Content shown in a feed, ordered by its timestamp.
 */
public interface FeedContent {
    int getId();
    String getContentType();
    long getTimestamp();
}
