/*
 * Holds an article as parsed from JSON: author, community, body, thumbnail URLs in several sizes,
 * and flags for publishing and editing. created and lastUpdated are kept as the raw strings from
 * the response and are not parsed.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class Article {
    public class Thumbnails {
        public String small;

        public String medium;

        public String large;

        public String twitter;
    }

    public int id;

    public Membership author;

    public String slug;

    public String title;

    public Community community;

    public String created;

    @SerializedName("last_updated")
    public String lastUpdated;

    public String body;

    public Thumbnails thumbnails;

    @SerializedName("image_caption")
    public String imageCaption;

    public String permalink;

    /**
     * Primitive booleans, so a missing key reads as false.
     */
    @SerializedName("is_edited")
    public boolean isEdited;

    @SerializedName("is_published")
    public boolean isPublished;
}
