package com.dalrador.androidnative.core.models;

/**
 * A comment on a piece of content.
 */
public class ContentComment {
    public int id;

    public Membership author;

    public Text text;

    /**
     * Seconds since the epoch.
     */
    public long created;

    public Likes likes;
}
