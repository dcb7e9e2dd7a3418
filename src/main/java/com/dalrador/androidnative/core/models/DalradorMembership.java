/*
 * Represents one user's membership in a community, filled by Gson from JSON in which
 * @SerializedName maps the snake_case keys onto camelCase fields. It pairs a Community and a
 * Membership with permission flags, notification counts and walkthrough data. The getters reach
 * into the nested objects and return a fallback instead of throwing when a link is missing: -1 for
 * ids, null for strings and false for flags. Strings read from the community, and the membership
 * display name, also turn an empty value into null, so callers only need a null check. The two
 * setters change the nested Membership in place and do nothing when it is absent.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class DalradorMembership {

    @SuppressWarnings("unused")
    public class Notifications {
        public int count;
        public Messages messages;

        @SuppressWarnings("unused")
        public class Messages {
            public int count;
        }
    }

    /**
     * Capability flags for the current membership, one field per snake_case JSON key. A key that
     * the payload leaves out keeps the field at its default, false for the booleans and null for
     * the one String.
     */
    @SuppressWarnings("all")
    public class Permissions {
        @SerializedName("read_admin_albums")
        public boolean readAdminAlbums;
        @SerializedName("read_admin_analytics")
        public boolean readAdminAnalytics;
        @SerializedName("read_admin_broadcasts")
        public boolean readAdminBroadcasts;
        @SerializedName("read_admin_community_roles")
        public boolean readAdminCommunityRoles;
        @SerializedName("read_admin_files")
        public boolean readAdminFiles;
        @SerializedName("read_admin_flags")
        public boolean readAdminFlags;
        @SerializedName("read_admin_invites")
        public boolean readAdminInvites;
        @SerializedName("read_albums")
        public boolean readAlbums;
        @SerializedName("read_any_content_stats")
        public boolean readAnyContentStats;
        @SerializedName("read_any_group")
        public boolean readAnyGroup;
        @SerializedName("read_any_rewards")
        public boolean readAnyRewards;
        @SerializedName("read_auctions")
        public boolean readAuctions;
        @SerializedName("read_checkins")
        public boolean readCheckins;
        @SerializedName("read_comment")
        public boolean readComment;
        @SerializedName("read_community_albums")
        public boolean readCommunityAlbums;
        @SerializedName("read_community_auctions")
        public boolean readCommunityAuctions;
        @SerializedName("read_community_broadcast")
        public boolean readCommunityBroadcast;
        @SerializedName("read_community_event")
        public boolean readCommunityEvent;
        @SerializedName("read_community_file")
        public boolean readCommunityFile;
        @SerializedName("read_community_listing")
        public boolean readCommunityListing;
        @SerializedName("read_community_poll")
        public boolean readCommunityPoll;
        @SerializedName("read_community_posts")
        public boolean readCommunityPosts;
        @SerializedName("read_community_streams")
        public boolean readCommunityStreams;
        @SerializedName("read_contact")
        public boolean readContact;
        @SerializedName("read_discussions")
        public boolean readDiscussions;
        @SerializedName("read_event")
        public boolean readEvent;
        @SerializedName("read_file")
        public boolean readFile;
        @SerializedName("read_groups")
        public boolean readGroups;
        @SerializedName("read_like")
        public boolean readLike;
        @SerializedName("read_listing")
        public boolean readListing;
        @SerializedName("read_members")
        public boolean readMembers;
        @SerializedName("read_message")
        public boolean readMessage;
        @SerializedName("read_own_content_stats")
        public boolean readOwnContentStats;
        @SerializedName("read_own_rewards")
        public boolean readOwnRewards;
        @SerializedName("read_pages")
        public boolean readPages;
        @SerializedName("read_poll")
        public boolean readPoll;
        @SerializedName("read_post_only_followers")
        public boolean readPostOnlyFollowers;
        @SerializedName("read_replies")
        public boolean readReplies;
        @SerializedName("read_sponsors")
        public boolean readSponsors;
        @SerializedName("read_status")
        public boolean readStatus;
        @SerializedName("read_streams")
        public boolean readStreams;
        @SerializedName("read_streams_chat")
        public boolean readStreamsChat;
        @SerializedName("read_topics")
        public boolean readTopics;
        @SerializedName("read_topics_vote")
        public boolean readTopicsVote;
        @SerializedName("write_admin_albums")
        public boolean writeAdminAlbums;
        @SerializedName("write_admin_broadcast_facebook")
        public boolean writeAdminBroadcastFacebook;
        @SerializedName("write_admin_broadcast_twitter")
        public boolean writeAdminBroadcastTwitter;
        @SerializedName("write_admin_broadcasts")
        public boolean writeAdminBroadcasts;
        @SerializedName("write_admin_community_roles")
        public boolean writeAdminCommunityRoles;
        @SerializedName("write_admin_facebook_connect")
        public boolean writeAdminFacebookConnect;
        @SerializedName("write_admin_featured_content")
        public boolean writeAdminFeaturedContent;
        @SerializedName("write_admin_files")
        public boolean writeAdminFiles;
        @SerializedName("write_admin_flags")
        public boolean writeAdminFlags;
        @SerializedName("write_admin_invites")
        public boolean writeAdminInvites;
        @SerializedName("write_admin_posts")
        public boolean writeAdminPosts;
        @SerializedName("write_admin_settings")
        public boolean writeAdminSettings;
        @SerializedName("write_admin_streams")
        public boolean writeAdminStreams;
        @SerializedName("write_admin_topics")
        public boolean writeAdminTopics;
        @SerializedName("write_admin_topics_mod")
        public boolean writeAdminTopicsMod;
        @SerializedName("write_admin_twitter_connect")
        public boolean writeAdminTwitterConnect;
        @SerializedName("write_albums")
        public boolean writeAlbums;
        @SerializedName("write_auctions")
        public boolean writeAuctions;
        @SerializedName("write_auctions_bids")
        public boolean writeAuctionsBids;
        @SerializedName("write_checkins")
        public boolean writeCheckins;
        @SerializedName("write_comment")
        public boolean writeComment;
        @SerializedName("write_comment_without_approval")
        public boolean writeCommentWithoutApproval;
        @SerializedName("write_contact")
        public boolean writeContact;
        @SerializedName("write_contact_mute")
        public boolean writeContactMute;
        @SerializedName("write_discussions")
        public boolean writeDiscussions;
        @SerializedName("write_event")
        public boolean writeEvent;
        @SerializedName("write_event_tag_community_roles")
        public boolean writeEventTagCommunityRoles;
        @SerializedName("write_file")
        public boolean writeFile;
        @SerializedName("write_flagged_content")
        public boolean writeFlaggedContent;
        @SerializedName("write_group_post")
        public boolean writeGroupPost;
        @SerializedName("write_groups")
        public boolean writeGroups;
        @SerializedName("write_like")
        public boolean writeLike;
        @SerializedName("write_listing")
        public boolean writeListing;
        @SerializedName("write_members_invites")
        public boolean writeMembersInvites;
        @SerializedName("write_message")
        public boolean writeMessage;
        @SerializedName("write_own_followers")
        public boolean writeOwnFollowers;
        @SerializedName("write_own_following")
        public boolean writeOwnFollowing;
        @SerializedName("write_own_group_members")
        public boolean writeOwnGroupMembers;
        @SerializedName("write_poll")
        public boolean writePoll;
        @SerializedName("write_post_facebook")
        public boolean writePostFacebook;
        @SerializedName("write_post_limited")
        public boolean writePostLimited;
        @SerializedName("write_post_limited_days")
        public boolean writePostLimitedDays;
        @SerializedName("write_post_limited_number")
        public boolean writePostLimitedNumber;
        @SerializedName("write_post_share")
        public boolean writePostShare;
        @SerializedName("write_post_tag_community_roles")
        public boolean writePostTagCommunityRoles;
        @SerializedName("write_post_twitter")
        public boolean writePostTwitter;
        @SerializedName("write_post_without_approval")
        public boolean writePostWithoutApproval;
        @SerializedName("write_privacy_messages")
        public boolean writePrivacyMessages;
        @SerializedName("write_replies")
        public boolean writeReplies;
        @SerializedName("write_settings")
        public boolean writeSettings;
        @SerializedName("write_settings_avatar")
        public boolean writeSettingsAvatar;
        @SerializedName("write_settings_cover_photo")
        public boolean writeSettingsCoverPhoto;
        @SerializedName("write_status")
        public boolean writeStatus;
        @SerializedName("write_streams")
        public boolean writeStreams;
        @SerializedName("write_streams_archive")
        public boolean writeStreamsArchive;
        @SerializedName("write_streams_chat")
        public boolean writeStreamsChat;
        @SerializedName("write_streams_limited")
        public boolean writeStreamsLimited;
        /**
         * Every other field in Permissions is a boolean, but this one is a String. It holds the
         * raw JSON value, so code that wants a number of seconds has to parse it first and must
         * cope with null.
         */
        @SerializedName("write_streams_limited_seconds_interval")
        public String writeStreamsLimitedSecondsInterval;
        @SerializedName("write_topics_vote")
        public boolean writeTopicsVote;
        @SerializedName("write_vote")
        public boolean writeVote;
    }

    /**
     * Holds walkthrough state. Only the "initial_walkthrough" key is mapped.
     */
    @SuppressWarnings("unused")
    public class Walkthroughs {
        @SerializedName("initial_walkthrough")
        public Walkthrough initialWalkthrough;
    }

    /**
     * The nested objects below may each be null when the payload leaves them out, which is why
     * every accessor that follows checks for null first.
     */
    public Community community;
    public Membership membership;
    public Permissions permissions;
    public Notifications notifications;
    public Walkthroughs walkthroughs;

    /**
     * Returns -1 as the "no membership" value. For example, a record whose JSON has no
     * "membership" object yields -1 instead of throwing a NullPointerException.
     */
    public int getMembershipId() {
        if (membership != null) {
            return membership.id;
        } else {
            return -1;
        }
    }

    /**
     * Turns an empty name into null as well as a missing one. For example, a community whose name
     * is "" returns null, not "".
     */
    public String getCommunityDisplayName() {
        if (community != null && community.name != null && !community.name.isEmpty()) {
            return community.name;
        } else {
            return null;
        }
    }

    /**
     * Calls membership.getAvatar() twice, once for the test and once for the result. A non-null
     * value passes through unchanged, including an empty string.
     */
    public String getMembershipAvatar() {
        if (membership != null && membership.getAvatar() != null) {
            return membership.getAvatar();
        } else {
            return null;
        }
    }

    /**
     * Only replaces an avatar that is already set. If the membership exists but its avatar is
     * null, the new avatar is silently not stored. Passing null while an avatar is set clears it.
     */
    public void setMembershipAvatar(Avatar newMembershipAvatar) {
        if (membership != null && membership.avatar != null) {
            membership.avatar = newMembershipAvatar;
        }
    }

    /**
     * Behaves like getMembershipAvatar: any non-null value from getCoverPhoto(), empty or not, is
     * returned as it is, and a missing membership gives null.
     */
    public String getMembershipCoverPhoto() {
        if (membership != null && membership.getCoverPhoto() != null) {
            return membership.getCoverPhoto();
        } else {
            return null;
        }
    }

    /**
     * Returns the community's appIcon, with null and "" both reported as null.
     */
    public String getCommunityAvatar() {
        if (community != null && community.appIcon != null && !community.appIcon.isEmpty()) {
            return community.appIcon;
        } else {
            return null;
        }
    }

    /**
     * Returns the appIconBw variant with the same rule: null and "" both come back as null.
     */
    public String getCommunityAvatarBW() {
        if (community != null && community.appIconBw != null && !community.appIconBw.isEmpty()) {
            return community.appIconBw;
        } else {
            return null;
        }
    }

    /**
     * A missing membership counts as not the default, so this returns false rather than failing.
     */
    public boolean isDefaultMembership() {
        if (membership != null) {
            return membership.isDefault;
        } else {
            return false;
        }
    }

    /**
     * Writes straight into the nested Membership. When membership is null the call has no effect,
     * so a later isDefaultMembership() still returns false.
     */
    public void setIsDefaultMembership(boolean newIsDefault) {
        if (membership != null) {
            membership.isDefault = newIsDefault;
        }
    }

    /**
     * community.id is compared with null, so it is a boxed type that is auto-unboxed on return.
     * Both a missing community and a missing id give -1.
     */
    public int getCommunityId() {
        if (community != null && community.id != null) {
            return community.id;
        } else {
            return -1;
        }
    }

    /**
     * Applies the same empty-to-null rule as the community name. For example, a displayName of ""
     * returns null.
     */
    public String getMembershipDisplayName() {
        if (membership != null && membership.displayName != null && !membership.displayName.isEmpty()) {
            return membership.displayName;
        } else {
            return null;
        }
    }

    /**
     * Unlike the name getters, this passes an empty title through unchanged. Only null or a
     * missing membership gives null.
     */
    public String getMembershipTitle() {
        if (membership != null && membership.getTitle() != null) {
            return membership.getTitle();
        } else {
            return null;
        }
    }

    /**
     * Returns whatever getCommunityRole() gives when it is not null, with no check for an empty
     * string.
     */
    public String getMembershipRole() {
        if (membership != null && membership.getCommunityRole() != null) {
            return membership.getCommunityRole();
        } else {
            return null;
        }
    }
}
