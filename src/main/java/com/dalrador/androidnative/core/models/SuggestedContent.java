/*
 * A plain holder that is only filled through its constructor, which copies each argument into the
 * field of the same name.
 */
package com.dalrador.androidnative.core.models;

/**
 * Summary of a suggested group, member, forum or event.
 */
public class SuggestedContent {
    public int id;

    public String title;

    public String description;

    public String avatar;

    /**
     * Holds the follow state given at construction; nothing here updates it afterwards.
     */
    public boolean isFollowed;

    public SuggestedContent(int id, String title, String description, String avatar, boolean isFollowed) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.avatar = avatar;
        this.isFollowed = isFollowed;
    }
}
