package com.dalrador.androidnative.core.interfaces;

/**
 * Media attached to a post. getMediaType gives the media_type the server sent.
 */
public interface PostMedia {
    String getMediaType();
}
