/*
 * Each public check reads one boolean from a permissions object fetched by the private helpers,
 * keeping no state between calls. Checks taking a group share one shape: a non-null group is
 * answered from its membership's permissions alone, with no fallback to community flags, and a
 * null group from the community flags. Group announcements instead test the admin or owner role.
 * The event and album-content checks let the author through before reading any flag. The
 * isCommunity argument matters only without a group.
 */
package com.dalrador.androidnative.core.util;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;

/**
 * Answers what the current membership may do. With a group, the member's permissions in that group
 * decide; otherwise the community permissions of the current membership do. Without permissions
 * the answer is no.
 */
public class PermissionUtils {

    /**
     * Throwing here makes any instantiation fail, since only the static checks are meant to be
     * used.
     */
    private PermissionUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Both a missing membership and missing permissions come back as null, which every caller
     * turns into false.
     */
    private static DalradorMembership.Permissions getPermissions() {
        DalradorMembership membership = Dalrador.getMembership();
        return membership != null ? membership.permissions : null;
    }

    /**
     * A group without membership data yields null here, so group-scoped checks answer false for it
     * rather than consulting the community permissions.
     */
    private static Group.GroupMembership.Permissions getGroupPermissions(Group group) {
        if (group != null && group.membership != null) {
            return group.membership.permissions;
        }
        return null;
    }

    /**
     * Owning the group counts as admin even when isAdmin is false.
     */
    private static boolean isGroupAdmin(Group group) {
        return group != null && group.membership != null && (group.membership.isAdmin || group.membership.isOwner);
    }

    /**
     * A null author never matches, so content without an author falls through to the permission
     * flags.
     */
    private static boolean isCurrentMembership(com.dalrador.androidnative.core.models.Membership author) {
        return author != null && author.id == Dalrador.getMembershipId();
    }

    //-----------------------------------

    // Create

    public static boolean canCreateAdminStream(Group group) {
        // A group whose permissions lack writeAdminStreams gives false even if the community
        // grants that flag.
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.writeAdminStreams;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeAdminStreams;
    }

    public static boolean canCreateMemberStream(Group group) {
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.writeStreams;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeStreams;
    }

    /**
     * Either kind of stream suffices; the admin check runs only when member streams are refused.
     */
    public static boolean canCreateStream(Group group) {
        return canCreateMemberStream(group) || canCreateAdminStream(group);
    }

    public static boolean canCreateStreamChat(Group group) {
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.writeStreamsChat;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeStreamsChat;
    }

    /**
     * Inside a group only the role decides, so an admin or owner may announce whatever the group's
     * permission flags say.
     */
    public static boolean canCreateAnnouncement(Group group) {
        if (group != null) {
            return isGroupAdmin(group);
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeAdminPosts;
    }

    /**
     * This reads the same community flag as canCreateAnnouncement does without a group, but any
     * group the caller shows is ignored.
     */
    public static boolean canCreateCommunityPosts() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeAdminPosts;
    }

    /**
     * Posts, comments and likes are judged only by community permissions, since these checks take
     * no group.
     */
    public static boolean canCreatePost() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeStatus;
    }

    public static boolean canCreateComment() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeComment;
    }

    public static boolean canCreatePostLike() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeLike;
    }

    /**
     * Voting follows the group-first shape, using writeVote at either level.
     */
    public static boolean canCreatePollVote(Group group) {
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.writeVote;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeVote;
    }

    //-----------------------------------

    // Edit and delete

    /**
     * The host or author of the event may delete it, and so may an admin of its group.
     */
    public static boolean canDeleteEvent(Event event, Group group) {
        // No event means no right to delete it.
        if (event == null) {
            return false;
        }
        // Being host or author is enough on its own, before any group flag is read.
        if (event.isHost || isCurrentMembership(event.author)) {
            return true;
        }
        // Only the passed group is consulted, and a null group gives null permissions. For
        // example, a member who is neither host nor author, with no group, gets false.
        Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
        return permissions != null && permissions.writeAdminEvent;
    }

    /**
     * The author of the content may edit its description, and so may an album admin of its group
     * or, for community albums, of the community.
     */
    public static boolean canEditAlbumContentDescription(AlbumContent content, Album album) {
        // No content means no right to edit it.
        if (content == null) {
            return false;
        }
        if (isCurrentMembership(content.author)) {
            return true;
        }
        // The content's own group decides here, not the album argument. Content in a group needs
        // that group's writeAdminAlbums, and content outside any group needs the community flag.
        if (content.group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(content.group);
            return permissions != null && permissions.writeAdminAlbums;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeAdminAlbums;
    }

    //-----------------------------------

    // Members and contacts

    public static boolean canFlagContent() {
        // Flagging content and the contact and member checks below use only the community
        // permissions, whatever group the caller is showing.
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeFlaggedContent;
    }

    public static boolean canFollowContacts() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeOwnFollowing;
    }

    public static boolean canMessage() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeMessage;
    }

    public static boolean canMuteContacts() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.writeContactMute;
    }

    public static boolean canReadContacts() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.readContact;
    }

    public static boolean canReadMembers() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.readMembers;
    }

    //-----------------------------------

    // Read

    /**
     * @param isCommunity true for the community's own albums rather than the members' albums.
     */
    public static boolean canReadAlbums(Group group, boolean isCommunity) {
        // With a group, isCommunity is not read: group true, isCommunity true still answers from
        // readGroupAlbums.
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.readGroupAlbums;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        // Without a group, isCommunity true reads readCommunityAlbums and false reads readAlbums.
        return permissions != null && (isCommunity ? permissions.readCommunityAlbums : permissions.readAlbums);
    }

    /**
     * @param isCommunity true for the community's own polls rather than the members' polls.
     */
    public static boolean canReadPolls(Group group, boolean isCommunity) {
        // Polls mirror albums, using readGroupPoll inside a group and otherwise readCommunityPoll
        // or readPoll.
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.readGroupPoll;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && (isCommunity ? permissions.readCommunityPoll : permissions.readPoll);
    }

    /**
     * @param isCommunity true for the community's own streams rather than the members' streams.
     */
    public static boolean canReadStreams(Group group, boolean isCommunity) {
        // Streams mirror albums, using readGroupStreams inside a group and otherwise
        // readCommunityStreams or readStreams.
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.readGroupStreams;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && (isCommunity ? permissions.readCommunityStreams : permissions.readStreams);
    }

    /**
     * Events have no community-versus-member split, so outside a group the single readEvent flag
     * decides.
     */
    public static boolean canReadEvents(Group group) {
        if (group != null) {
            Group.GroupMembership.Permissions permissions = getGroupPermissions(group);
            return permissions != null && permissions.readGroupEvent;
        }
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.readEvent;
    }

    /**
     * The remaining read checks take no group and answer from community permissions only.
     */
    public static boolean canReadCommunityPosts() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.readCommunityPosts;
    }

    /**
     * Forum access is governed by the readTopics flag.
     */
    public static boolean canReadForums() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.readTopics;
    }

    public static boolean canReadGroups() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.readGroups;
    }

    /**
     * A missing membership makes this false like every other check, so pages stay hidden until
     * permissions load.
     */
    public static boolean canReadPages() {
        DalradorMembership.Permissions permissions = getPermissions();
        return permissions != null && permissions.readPages;
    }
}
