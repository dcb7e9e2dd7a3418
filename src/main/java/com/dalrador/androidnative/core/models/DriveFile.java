package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

/**
 * A file from the community drive, attached to a post as media or listed in the drive.
 */
public class DriveFile implements PostMedia {
    public String name;

    public String mimetype;

    public Urls urls;

    /**
     * Only set for image files.
     */
    public Images images;

    @SerializedName("media_type")
    public String mediaType;

    public class Urls {
        public String download;
    }

    public class Images {
        public String _original;

        public Thumbnails thumbnails;

        public class Thumbnails {
            public String strict;
        }
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
