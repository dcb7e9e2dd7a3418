package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.Album;
import com.google.gson.annotations.SerializedName;

/**
 * Stores the likes and the liked album of an album like notification.
 */
public class AlbumLikeContentData extends GenericLikeContentData {

    @SerializedName("parent_content")
    public Album parentContent;
}
