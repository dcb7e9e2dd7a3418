/*
 * Post content model, filled from JSON by Gson using the SerializedName keys. It implements the
 * featured, media, shared, feed and content options interfaces. Its helpers turn nullable nested
 * data into fixed fallbacks: counts become 0, a missing author id becomes -1, and missing names,
 * avatars and text become null. Media is a PostMedia array read by index. getSharedContent gathers
 * the thumbnail, display name, text and media flag into a SharedContent of type POST.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.interfaces.FeedContent;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Post implements com.dalrador.androidnative.core.interfaces.FeaturedContent,
        PostMedia, com.dalrador.androidnative.core.interfaces.SharedContent, FeedContent, ContentOptionsContent {

    public class Paginator {
        @SerializedName("num_pages")
        public int numPages = 1;
    }

    public class Shares {
        /**
         * Integer, so an absent count stays null. getShareCount turns that null into 0.
         */
        public Integer count;
    }

    public class Comments {
        public Integer count;

        /**
         * Unlike the outer Paginator, this one also carries the has_previous and has_next flags
         * for comment paging.
         */
        public class Paginator {
            @SerializedName("num_pages")
            public Integer numPages = 1;
            @SerializedName("has_previous")
            public boolean hasPrevious;
            @SerializedName("has_next")
            public boolean hasNext;
        }

        public Paginator paginator;
        public List<ContentComment> data;
    }

    public class CommunityRoles {
        public int count;
        public ArrayList<Integer> ids;
        public Role data;
    }

    public int id;
    public String title;
    @SerializedName("content_type")
    public String contentType;
    public Location location;
    @SerializedName("featured_content")
    public FeaturedContent featuredContent;

    @SerializedName("media_type")
    public String mediaType;

    public long timestamp;
    public Group group;

    public Membership author;
    public Datetime datetime;

    public Likes likes;

    public Shares shares;
    public Comments comments;
    public Paginator paginator;
    public Text text;

    @SerializedName("is_historic")
    public boolean isHistoric;

    @SerializedName("is_community_post")
    public boolean isCommunityPost;

    @SerializedName("is_edited")
    public boolean isEdited;

    @SerializedName("tagged_community_roles")
    public CommunityRoles communityRoles;

    @SerializedName("is_currently_pinned")
    public boolean isCurrentlyPinned;

    public boolean pin;

    /**
     * Array slots may be null. hasMedia checks only the first slot, while hasSharedContentMedia
     * checks only the length.
     */
    public PostMedia[] media;

    public boolean hasMedia() {
        // For example, media [null, m] gives false even though a second item exists.
        return !(media == null || media.length <= 0 || media[0] == null);
    }

    public PostMedia getMedia() {
        return getMedia(0);
    }

    public PostMedia getMedia(int position) {
        // A position past the end gives null. With length 2 and position 2, the check 2 < 3 is
        // true, so the method returns null.
        if (media == null || media.length < position + 1) {
            return null;
        }

        return media[position];
    }

    /**
     * Prefers the author's small avatar and falls back to the group's avatar when the author or
     * the author's avatar is missing.
     */
    public String getSmallAuthorAvatar() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        }
        if (group != null && group.getSmallAvatar() != null) {
            return group.getSmallAvatar();
        }

        return null;
    }

    public String getAuthorName() {
        if (author != null) {
            return author.displayName;
        }

        return null;
    }

    public int getAuthorId() {
        if (author != null) {
            return author.id;
        }
        // -1 marks a post with no author.
        return -1;
    }

    public boolean shouldShowCountBar() {
        // The bar shows when at least one of likes, comments or shares is above zero. Missing
        // counts read as 0.
        return (getLikeCount() > 0 || getCommentCount() > 0 || getShareCount() > 0);
    }

    public int getLikeCount() {
        if (likes != null && likes.count != null) {
            return likes.count;
        }
        return 0;
    }

    public int getCommentCount() {
        if (comments != null && comments.count != null) {
            return comments.count;
        }
        return 0;
    }

    public int getShareCount() {
        if (shares != null && shares.count != null) {
            return shares.count;
        }
        return 0;
    }

    public String getPlainText() {
        // An empty plain text is treated the same as missing and gives null.
        if (text != null && text.plain != null && !text.plain.isEmpty()) {
            return text.plain;
        }
        return null;
    }

    /**
     * Private flag that tracks whether a content options action is running. Only the two content
     * options methods read or set it.
     */
    private boolean isPerformingContentOptionsAction = false;

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getMediaType() {
        // Returns contentType, not the mediaType field.
        return contentType;
    }

    @Override
    public FeaturedContent getFeaturedContent() {
        return featuredContent;
    }

    /**
     * Unlike getSmallAuthorAvatar, there is no fallback to the group avatar here.
     */
    @Override
    public String getSharedContentThumbnail() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        }
        return null;
    }

    @Override
    public String getSharedContentDisplayName() {
        if (author != null) {
            return author.displayName;
        }
        return null;
    }

    @Override
    public String getSharedContentDescription() {
        if (getPlainText() != null) {
            return getPlainText();
        }

        return null;
    }

    @Override
    public boolean hasSharedContentMedia() {
        // Looser than hasMedia: media [null] gives true here but false there.
        return (media != null && media.length > 0);
    }

    @Override
    public SharedContent getSharedContent() {
        // Packs the post as a POST-type SharedContent. The last constructor argument is passed as
        // null.
        return new SharedContent(
                SharedContentTypes.POST,
                getId(),
                getSharedContentThumbnail(),
                getSharedContentDisplayName(),
                getSharedContentDescription(),
                hasSharedContentMedia(),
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
}
