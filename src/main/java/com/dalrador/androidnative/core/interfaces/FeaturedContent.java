package com.dalrador.androidnative.core.interfaces;

/**
 * Content that can be shown in a featured content row.
 */
public interface FeaturedContent {
    int getId();
    String getContentType();
    com.dalrador.androidnative.core.models.FeaturedContent getFeaturedContent();
}
