/*
 * Holds one album as parsed from JSON, with Gson's SerializedName mapping snake_case keys onto
 * fields. It also carries a flag for a pending options action, and turns itself into a
 * SharedContent value of type ALBUM. getSharedContent gathers the thumbnail, name and description
 * getters, each of which gives null instead of an empty value. It does this as a single snapshot,
 * so fields changed afterwards do not reach an already built SharedContent.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.models.responses.AlbumContentResponse;
import com.google.gson.annotations.SerializedName;

public class Album implements ContentOptionsContent, com.dalrador.androidnative.core.interfaces.SharedContent {
    public Datetime datetime;
    public Group group;
    public Membership author;
    public long created;
    public long modified;
    @SerializedName("media_type")
    public String mediaType;
    @SerializedName("is_system")
    public boolean isSystem;
    public String name;
    public Thumbnails thumbnails;
    public int id;
    public Text text;

    public String timezone;

    public int total;

    /**
     * Starts as "", not null. Nothing in this class fills it, so it only shows up in the share
     * description when other code has set it and total is non-zero.
     */
    public String photoCountText = "";

    @SerializedName("is_scheduled")
    public boolean isScheduled;

    // flag for whether an album is playlist or not.
    public boolean is_playlist;

    public String description;

    public AlbumContent data[];

    public AlbumContentResponse content;

    @SerializedName("has_member_content")
    public Boolean hasMemberContent;

    /**
     * Has no SerializedName and starts false; it changes only through
     * setPerformingContentOptionsAction.
     */
    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    @Override
    public String getSharedContentThumbnail() {
        // Only the medium size is used for sharing. A null holder, a null URL and "" all give
        // null, so callers need only one check.
        return (thumbnails != null && thumbnails.medium != null && !thumbnails.medium.isEmpty()) ? thumbnails.medium : null;
    }

    @Override
    public String getSharedContentDisplayName() {
        return name != null && !name.isEmpty() ? name : null;
    }

    public String getPlainText() {
        return (text != null && text.plain != null && !text.plain.isEmpty()) ? text.plain : null;
    }

    @Override
    public String getSharedContentDescription() {
        // The album size decides, not the text: total 0 gives null even when photoCountText is
        // set, and total 12 gives photoCountText even while it is still "".
        return total != 0 ? photoCountText : null;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public SharedContent getSharedContent() {
        // Fully qualified because the interface this class implements has the same simple name as
        // this model class. The final argument is always null here.
        return new com.dalrador.androidnative.core.models.SharedContent(
            SharedContentTypes.ALBUM,
            this.getId(),
            this.getSharedContentThumbnail(),
            this.getSharedContentDisplayName(),
            this.getSharedContentDescription(),
            this.hasSharedContentMedia(),
            null
        );
    }
    @Override
    public boolean hasSharedContentMedia() {
        // Albums always report no shared media, whatever data or content hold.
        return false;
    }

    public class Thumbnails {
        public String large;
        public String medium;
        public String mobile;
    }
}
