package com.dalrador.androidnative.core.interfaces;

/**
 * Content that can be suggested to a member.
 */
public interface SuggestedContent {
    int getId();
    String getSuggestedContentAvatar();
    String getSuggestedContentTitle();
    String getSuggestedContentDescription();
    boolean isFollowed();
    com.dalrador.androidnative.core.models.SuggestedContent getSuggestedContent();
}
