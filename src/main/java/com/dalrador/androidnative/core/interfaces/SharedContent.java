package com.dalrador.androidnative.core.interfaces;

/**
 * Content that can be shared. getSharedContent gives the model sent with the share.
 */
public interface SharedContent {
    int getId();
    String getSharedContentThumbnail();
    String getSharedContentDisplayName();
    String getSharedContentDescription();
    boolean hasSharedContentMedia();
    com.dalrador.androidnative.core.models.SharedContent getSharedContent();
}
