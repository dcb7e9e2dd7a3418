/*
 * Holds one item in an album, a photo or a video, as parsed from JSON. It adds fallback lookups
 * for the author name and thumbnails, a flag for a pending options action, and conversion into a
 * SharedContent of type ALBUM_CONTENT. getSharedContent draws on the thumbnail, display name and
 * description getters, each of which gives null rather than an empty string. Nested holder classes
 * mirror the nested JSON objects for URLs, thumbnails, shares, comments with their pagination, and
 * the HLS file.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.google.gson.annotations.SerializedName;

public class AlbumContent implements ContentOptionsContent, com.dalrador.androidnative.core.interfaces.SharedContent {
    public int id;
    public Datetime datetime;
    public long created;
    public long modified;
    public int order;
    public Group group;
    public Membership author;
    public String type;
    public File file;
    public Thumbnails thumbnails;
    public Urls urls;
    public Shares shares;
    public Likes likes;
    public Comments comments;
    public String title;
    public String description;
    public Text text;
    public long duration;

    @SerializedName("is_photo")
    public boolean isPhoto;

    @SerializedName("is_video")
    public boolean isVideo;

    public String mimetype;

    public Album album;

    /**
     * Defaults to "" and is not part of the JSON mapping, so getSharedContentDisplayName gives
     * null until other code assigns a non-empty owner name.
     */
    public String photoOwnerNameText = "";

    /**
     * Filled from seconds_into_video; 0 when the key is absent.
     */
    @SerializedName("seconds_into_video")
    public long secondsIntoVideo;

    public int countdown;

    private boolean isPerformingContentOptionsAction = false;

    /**
     * Tries three sources in order: the author's display name, then the group's display name, then
     * the community name from Dalrador. For example, with no author and a group named "Fans" it
     * returns "Fans". Empty strings count as missing at each step.
     */
    public String getAuthorName() {
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        } else if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        } else {
            return Dalrador.getCommunityDisplayName();
        }
    }

    /**
     * Gives the xlarge URL, or null when the holder is missing, the URL is missing or it is empty.
     */
    public String getXlargeThumbnail() {
        return (thumbnails != null && thumbnails.xlarge != null && !thumbnails.xlarge.isEmpty()) ? thumbnails.xlarge : null;
    }
    @Override
    public SharedContent getSharedContent() {
        // Takes a snapshot of the current getter results; the last argument is always null.
        return new com.dalrador.androidnative.core.models.SharedContent(
            SharedContentTypes.ALBUM_CONTENT,
            this.getId(),
            this.getSharedContentThumbnail(),
            this.getSharedContentDisplayName(),
            this.getSharedContentDescription(),
            this.hasSharedContentMedia(),
            null
        );
    }
    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    public class Urls {
        public String original;
    }

    public class Thumbnails {
        public String mobile;

        public String medium;

        public String large;

        @SerializedName("large_sq")
        public String largeSq;

        public String xlarge;

        @SerializedName("xlarge_sq")
        public String xlargeSq;
    }

    public class Shares {
        /**
         * Boxed, so it stays null when the response gives no count.
         */
        public Integer count;
    }

    public class Paginator {
        /**
         * Starts at 1 and keeps that value when num_pages is absent. Inside Comments this class is
         * hidden by the Comments.Paginator of the same name.
         */
        @SerializedName("num_pages")
        public int numPages = 1;
    }

    public class Comments {
        public int count;
        /**
         * Java resolves this to the nearer Comments.Paginator, which also carries has_next and
         * has_previous, not to the outer AlbumContent.Paginator.
         */
        public Paginator paginator;
        public ContentComment data[];

        public class Paginator {
            @SerializedName("num_pages")
            public Integer numPages = 1;

            @SerializedName("has_next")
            public boolean hasNext;


            @SerializedName("has_previous")
            public boolean hasPrevious;
        }
    }

    public class File {
        public Hls hls;

        public class Hls {
            public String url;
        }
    }

    @Override
    public String getSharedContentThumbnail() {
        // Like Album, only the medium thumbnail is offered for sharing; an empty string becomes
        // null.
        return (thumbnails != null && thumbnails.medium != null && !thumbnails.medium.isEmpty()) ? thumbnails.medium : null;
    }

    @Override
    public String getSharedContentDisplayName() {
        // The owner name is filled in by other code, not from JSON, so this is null while it is
        // still "".
        return photoOwnerNameText != null && !photoOwnerNameText.isEmpty() ? photoOwnerNameText : null;
    }

    public String getPlainText() {
        return (text != null && text.plain != null && !text.plain.isEmpty()) ? text.plain : null;
    }

    @Override
    public String getSharedContentDescription() {
        return description != null && !description.isEmpty() ? description : null;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public boolean hasSharedContentMedia() {
        // Always false, even for photo or video items.
        return false;
    }

}
