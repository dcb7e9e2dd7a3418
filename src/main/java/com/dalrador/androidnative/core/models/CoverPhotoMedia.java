package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

/**
 * A cover photo attached to a post as media.
 */
public class CoverPhotoMedia implements PostMedia {
    @SerializedName("cover_photo")
    public CoverPhoto coverPhoto;

    @SerializedName("media_type")
    public String mediaType;

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
