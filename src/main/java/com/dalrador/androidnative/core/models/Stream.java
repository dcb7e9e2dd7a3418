package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

/**
 * A live or recorded stream. A stream belongs to a group when group is set, to a member when only
 * author is set, and to the community when neither is set.
 */
public class Stream implements PostMedia, ContentOptionsContent, com.dalrador.androidnative.core.interfaces.SharedContent {

    public int id;

    public String title;

    public String description;

    public Membership author;

    public Group group;

    public Datetime datetime;

    public Thumbnails thumbnails;

    public Hls hls;

    public Viewers viewers;

    public Category category;

    /**
     * The stream key, sent to the chat socket after connecting.
     */
    public String key;

    /**
     * Playback position in seconds.
     */
    @SerializedName("current_time")
    public long currentTime;

    /**
     * Length of the recording in seconds.
     */
    public long duration;

    @SerializedName("is_online")
    public boolean isOnline;

    @SerializedName("is_chat_enabled")
    public boolean isChatEnabled;

    @SerializedName("keep_recording")
    public boolean keepRecording;

    @SerializedName("post_to_feed")
    public boolean postToFeed;

    /**
     * UTC start of a scheduled stream, "yyyy-MM-dd'T'HH:mm:ss'Z'".
     */
    @SerializedName("scheduled_start")
    public String scheduledStart;

    @SerializedName("scheduled_timezone")
    public String scheduledTimezone;

    @SerializedName("media_type")
    public String mediaType;

    private boolean isPerformingContentOptionsAction = false;

    public class Thumbnails {
        @SerializedName("medium_square")
        public String mediumSquare;

        @SerializedName("large_cropped")
        public String largeCropped;
    }

    /**
     * HLS playlists: live while the stream is on air, recorded once it has been kept.
     */
    public class Hls {
        public String live;

        public String recorded;
    }

    public class Viewers {
        public int count;
    }

    /**
     * Static, so a StreamCategory can build one without a Stream.
     */
    public static class Category {
        public int id;

        public String name;
    }

    public String getLargeCroppedThumbnail() {
        return (thumbnails != null && thumbnails.largeCropped != null && !thumbnails.largeCropped.isEmpty()) ? thumbnails.largeCropped : null;
    }

    public String getLiveHlsUrl() {
        return (hls != null && hls.live != null && !hls.live.isEmpty()) ? hls.live : null;
    }

    public String getRecordedHlsUrl() {
        return (hls != null && hls.recorded != null && !hls.recorded.isEmpty()) ? hls.recorded : null;
    }

    /**
     * Tries the author's display name first, then the group's, then the community's.
     */
    public String getAuthorDisplayName() {
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        } else if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        } else {
            return Dalrador.getCommunityDisplayName();
        }
    }

    /**
     * The UTC-formatted start time, or null when it is missing or empty.
     */
    public String getTimestamp() {
        return datetime != null ? datetime.getStartDatetime() : null;
    }

    public boolean isGroupStream() {
        return group != null;
    }

    /**
     * A member's own stream: it has an author and no group.
     */
    public boolean isMemberStream() {
        return group == null && author != null;
    }

    /**
     * -1 when the stream has no group.
     */
    public int getGroupId() {
        return group != null ? group.id : -1;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    /*
     * Shared Content
     */
    @Override
    public String getSharedContentThumbnail() {
        return getLargeCroppedThumbnail();
    }

    @Override
    public String getSharedContentDisplayName() {
        return title;
    }

    @Override
    public String getSharedContentDescription() {
        return description != null && !description.isEmpty() ? description : null;
    }

    /**
     * The stream itself is the shared media.
     */
    @Override
    public boolean hasSharedContentMedia() {
        return true;
    }

    @Override
    public SharedContent getSharedContent() {
        return new SharedContent(
                SharedContentTypes.STREAM,
                getId(),
                getSharedContentThumbnail(),
                getSharedContentDisplayName(),
                getSharedContentDescription(),
                hasSharedContentMedia(),
                null
        );
    }
}
