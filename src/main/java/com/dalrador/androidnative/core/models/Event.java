/*
 * A Gson-mapped event record that also presents itself as post media, featured, suggested and
 * shared content, and as a target of content-options actions. The nested classes mirror the JSON
 * shape of invitation, description, image thumbnails, attendees, sub-events and tagged groups. The
 * specific getters walk those nested chains and return null at the first missing link.
 * getSuggestedContent and getSharedContent build their value objects from those getters, so a
 * change to a getter changes what the suggestion and share views receive.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The interfaces are written with their full names because SuggestedContent, SharedContent and
 * FeaturedContent written without a package are the same-package model classes. Those classes are
 * the return types of the overridden getters.
 */
public class Event implements PostMedia, com.dalrador.androidnative.core.interfaces.FeaturedContent,
        com.dalrador.androidnative.core.interfaces.SharedContent, com.dalrador.androidnative.core.interfaces.SuggestedContent,
        ContentOptionsContent {

    /**
     * accepted and declined are kept as raw strings from the JSON and are never interpreted in
     * this class.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public class Invitation {
        public long id;
        public String accepted;
        public String declined;
        public Datetime datetime;

        @Override
        public String toString() {
            return "Invitation{" +
                    "id=" + id +
                    ", accepted='" + accepted + '\'' +
                    ", declined='" + declined + '\'' +
                    ", datetime=" + datetime +
                    '}';
        }
    }

    @SuppressWarnings("unused")
    public class Description {
        public String plain;

        @Override
        public String toString() {
            return "Description{" +
                    "plain='" + plain + '\'' +
                    '}';
        }
    }

    @SuppressWarnings("unused")
    public class Image {
        public Images images;

        @Override
        public String toString() {
            return "Image{" +
                    "images=" + images +
                    '}';
        }

        /**
         * Holds the thumbnail URLs, one per variant. getThumbnailImage reads the "thumbnail"
         * variant and getMobileThumbnail reads "mobile"; "web" and "universal" are only printed by
         * toString.
         */
        @SuppressWarnings("unused")
        public class Images {
            public Thumbnails thumbnails;

            @Override
            public String toString() {
                return "Images{" +
                        "thumbnails=" + thumbnails +
                        '}';
            }

            public class Thumbnails {
                public String mobile;
                public String web;
                public String universal;
                public String thumbnail;

                @Override
                public String toString() {
                    return "Thumbnails{" +
                            "mobile='" + mobile + '\'' +
                            ", web='" + web + '\'' +
                            ", universal='" + universal + '\'' +
                            ", thumbnail='" + thumbnail + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * membershipAttends is the value that isFollowed() reports for this event.
     */
    @SuppressWarnings("all")
    public class Attendees {
        public int count;
        @SerializedName("membership_attends")
        public boolean membershipAttends;

        @Override
        public String toString() {
            return "Attendees{" +
                    "count=" + count +
                    ", membershipAttends=" + membershipAttends +
                    '}';
        }
    }

    @SuppressWarnings("unused")
    public class SubEvents {
        public int count;
    }

    /**
     * count arrives as its own field and is not computed from data, so the two can be read
     * separately.
     */
    @SuppressWarnings("unused")
    public class TaggedGroups {
        public int count;
        public List<Group> data;
    }

    public int id;
    public long timestamp;
    public String title;
    public String address;
    public String timezone;
    /**
     * Coordinates are stored as strings, exactly as they appear in the JSON.
     */
    public String longitude;
    public String latitude;
    public Membership author;
    public Attendees attendees;
    public Image image;
    public Group group;
    public Location location;
    public Description description;
    public Datetime datetime;
    public Invitation invitation;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("invitation_options")
    public String invitationOptions;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("is_all_day")
    public boolean isAllDay;
    @SerializedName("can_invite")
    public boolean canInvite;
    @SuppressWarnings("unused")
    @SerializedName("is_host")
    public boolean isHost;
    @SuppressWarnings("unused")
    @SerializedName("is_public")
    public boolean isPublic;
    @SuppressWarnings("unused")
    @SerializedName("location_name")
    public String locationName;
    @SuppressWarnings("unused")
    @SerializedName("content_type")
    public String contentType;
    @SuppressWarnings("unused")
    @SerializedName("featured_content")
    public FeaturedContent featuredContent;
    @SerializedName("media_type")
    public String mediaType;
    @SuppressWarnings({"unused", "unchecked"})
    @SerializedName("is_featured")
    public boolean isFeatured;

    /**
     * The same Event type nested one level up. It is left out of toString below, together with
     * subEvents, taggedGroups and isFeatured.
     */
    @SuppressWarnings("unused")
    @SerializedName("parent_event")
    public Event parentEvent;

    @SuppressWarnings("unused")
    @SerializedName("sub_events")
    public SubEvents subEvents;

    @SuppressWarnings("unused")
    @SerializedName("tagged_groups")
    public TaggedGroups taggedGroups;

    /*
     * Content Options
     */
    private boolean isPerformingContentOptionsAction = false;

    /**
     * A flag kept on the instance that callers raise through setPerformingContentOptionsAction
     * while a content-options action is running. It starts out false.
     */
    @Override
    public boolean isPerformingContentOptionsAction() {
        return this.isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        this.isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    /*
     * Generic Getters
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public FeaturedContent getFeaturedContent() {
        return featuredContent;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    /*
     * Specific Getters
     */
    public String getSmallAuthorAvatar() {
        // Chooses the avatar in a fixed order: the author's, then the group's, then the
        // community-wide one from Dalrador. For example, a group event with no author shows the
        // group's small avatar.
        if (author != null) {
            return author.getSmallAvatar();
        } else if (group != null) {
            return group.getSmallAvatar();
        } else {
            return Dalrador.getCommunityAvatar();
        }
    }

    public String getThumbnailImage() {
        // Each link of image.images.thumbnails is checked before it is read, so a partial image
        // object gives null instead of throwing.
        if (image != null && image.images != null && image.images.thumbnails != null && image.images.thumbnails.thumbnail != null) {
            return image.images.thumbnails.thumbnail;
        } else {
            return null;
        }
    }

    public String getMobileThumbnail() {
        if (image != null && image.images != null && image.images.thumbnails != null && image.images.thumbnails.mobile != null) {
            return image.images.thumbnails.mobile;
        } else {
            return null;
        }
    }

    public String getStartDatetime() {
        // Uses the UTC-formatted start string and reports "" as null. For example, a datetime
        // object with no "start" gives null.
        if (datetime != null && datetime.start != null && datetime.start.utcFormatted != null && !datetime.start.utcFormatted.isEmpty()) {
            return datetime.start.utcFormatted;
        } else {
            return null;
        }
    }

    public String getEndDatetime() {
        // Mirrors getStartDatetime for the end of the event, so a missing or empty end string
        // gives null.
        if (datetime != null && datetime.end != null && datetime.end.utcFormatted != null && !datetime.end.utcFormatted.isEmpty()) {
            return datetime.end.utcFormatted;
        } else {
            return null;
        }
    }

    /*
     * Suggested Content
     */
    @Override
    public String getSuggestedContentAvatar() {
        // Events give no avatar and, further down, no description to suggestion entries. Only the
        // title and the attendance flag carry data.
        return null;
    }

    @Override
    public String getSuggestedContentTitle() {
        return title;
    }

    @Override
    public String getSuggestedContentDescription() {
        return null;
    }

    @Override
    public boolean isFollowed() {
        // Following an event means attending it: the value comes from attendees.membershipAttends,
        // and it is false when attendees is absent.
        if (attendees != null) {
            return attendees.membershipAttends;
        } else {
            return false;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public SuggestedContent getSuggestedContent() {
        // Built fresh on each call from the getters, so it reflects the current field values,
        // including attendance.
        return new SuggestedContent(getId(), getSuggestedContentTitle(), getSuggestedContentDescription(),
                getSuggestedContentAvatar(), isFollowed());
    }

    /*
     * Shared Content
     */
    @Override
    public String getSharedContentThumbnail() {
        // Shared views get the "thumbnail" variant, not the mobile one.
        return getThumbnailImage();
    }

    @Override
    public String getSharedContentDisplayName() {
        return title;
    }

    @Override
    public String getSharedContentDescription() {
        // Returns the plain-text form of the description. A missing description object gives null.
        if (description != null) {
            return description.plain;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasSharedContentMedia() {
        // Always false for events, so shared event cards are built without media.
        return false;
    }

    @Override
    @SuppressWarnings("unused")
    public SharedContent getSharedContent() {
        // The start datetime fills the last argument, so a shared event carries its start time, or
        // null when none is set.
        return new SharedContent(SharedContentTypes.EVENT, getId(), getSharedContentThumbnail(),
                getSharedContentDisplayName(), getSharedContentDescription(), hasSharedContentMedia(),
                getStartDatetime());
    }

    @Override
    public String toString() {
        // isFeatured, parentEvent, subEvents and taggedGroups are left out, so they never show up
        // in this output.
        return "Event{" +
                "id=" + id +
                ", timestamp=" + timestamp +
                ", title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", timezone='" + timezone + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", author=" + author +
                ", attendees=" + attendees +
                ", image=" + image +
                ", group=" + group +
                ", location=" + location +
                ", description=" + description +
                ", datetime=" + datetime +
                ", invitation=" + invitation +
                ", invitationOptions='" + invitationOptions + '\'' +
                ", isAllDay=" + isAllDay +
                ", canInvite=" + canInvite +
                ", isHost=" + isHost +
                ", isPublic=" + isPublic +
                ", locationName='" + locationName + '\'' +
                ", contentType='" + contentType + '\'' +
                ", featuredContent=" + featuredContent +
                ", mediaType='" + mediaType + '\'' +
                ", isPerformingContentOptionsAction=" + isPerformingContentOptionsAction +
                '}';
    }
}
