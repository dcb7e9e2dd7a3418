package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.enums.SharedContentTypes;

/**
 * Summary of a piece of content being shared: what it is, and how to show it on the share screen.
 */
public class SharedContent {
    public SharedContentTypes type;

    public int id;

    public String thumbnail;

    public String displayName;

    public String description;

    public boolean hasMedia;

    /**
     * UTC start of shared events; null for other content.
     */
    public String startDatetime;

    public SharedContent(SharedContentTypes type, int id, String thumbnail, String displayName,
                         String description, boolean hasMedia, String startDatetime) {
        this.type = type;
        this.id = id;
        this.thumbnail = thumbnail;
        this.displayName = displayName;
        this.description = description;
        this.hasMedia = hasMedia;
        this.startDatetime = startDatetime;
    }
}
