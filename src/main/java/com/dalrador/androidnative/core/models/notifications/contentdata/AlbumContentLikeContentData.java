package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.AlbumContent;
import com.google.gson.annotations.SerializedName;

/**
 * Stores the likes and the liked album content of a like notification.
 */
public class AlbumContentLikeContentData extends GenericLikeContentData {

    @SerializedName("parent_content")
    public AlbumContent parentContent;
}
