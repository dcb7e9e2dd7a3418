package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

/**
 * A web link attached to a post as media, with the page's title, description and preview image.
 */
public class WebMedia implements PostMedia {
    public String url;

    public String title;

    public String description;

    public Image image;

    @SerializedName("media_type")
    public String mediaType;

    public class Image {
        public String src;
    }

    /**
     * The preview image URL, or null when it is missing or empty.
     */
    public String getSrcImage() {
        if (image != null && image.src != null && !image.src.isEmpty()) {
            return image.src;
        }
        return null;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
