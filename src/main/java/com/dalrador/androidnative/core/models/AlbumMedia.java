package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.responses.AlbumContentResponse;
import com.google.gson.annotations.SerializedName;

/**
 * An album attached to a post as media. content holds the first page of its items, and the
 * getters below read the first items of that page.
 */
public class AlbumMedia implements PostMedia {
    public int id;

    public String name;

    /**
     * Number of items in the album.
     */
    public int total;

    public Group group;

    public Membership author;

    @SerializedName("media_type")
    public String mediaType;

    public AlbumContentResponse content;

    @Override
    public String getMediaType() {
        return mediaType;
    }

    /**
     * The item at the position on the first page, or null when the page does not reach it.
     */
    private AlbumContent getAlbumContent(int position) {
        if (content != null && content.data != null && content.data.length > position) {
            return content.data[position];
        }
        return null;
    }

    public AlbumContent getFirstAlbumContent() {
        return getAlbumContent(0);
    }

    public AlbumContent getSecondAlbumContent() {
        return getAlbumContent(1);
    }

    public AlbumContent getThirdAlbumContent() {
        return getAlbumContent(2);
    }

    /**
     * Null when the item, its thumbnails or the large thumbnail is missing or empty.
     */
    private String getLargeThumbnailImage(AlbumContent albumContent) {
        if (albumContent != null && albumContent.thumbnails != null
                && albumContent.thumbnails.large != null && !albumContent.thumbnails.large.isEmpty()) {
            return albumContent.thumbnails.large;
        }
        return null;
    }

    private String getMobileThumbnailImage(AlbumContent albumContent) {
        if (albumContent != null && albumContent.thumbnails != null
                && albumContent.thumbnails.mobile != null && !albumContent.thumbnails.mobile.isEmpty()) {
            return albumContent.thumbnails.mobile;
        }
        return null;
    }

    public String getFirstLargeThumbnailImage() {
        return getLargeThumbnailImage(getFirstAlbumContent());
    }

    public String getSecondLargeThumbnailImage() {
        return getLargeThumbnailImage(getSecondAlbumContent());
    }

    public String getFirstMobileThumbnailImage() {
        return getMobileThumbnailImage(getFirstAlbumContent());
    }

    public String getSecondMobileThumbnailImage() {
        return getMobileThumbnailImage(getSecondAlbumContent());
    }

    /**
     * The item count the content's paginator reports, or 0 without one.
     */
    public int getPaginatorDataCount() {
        if (content != null && content.paginator != null && content.paginator.count != null) {
            return content.paginator.count;
        }
        return 0;
    }
}
