package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

/**
 * A profile picture attached to a post as media.
 */
public class ProfilePicture implements PostMedia {
    public Avatar avatar;

    @SerializedName("media_type")
    public String mediaType;

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
