/*
 * Builds the web addresses the app uses for its mobile API and its realtime servers. Fixed
 * addresses are string constants made by joining BASE_URL with a path. Addresses that need ids go
 * through the private format helper, which joins BASE_URL with a printf-style template. That
 * helper also checks each Integer argument for being zero or less, reports any such value to error
 * tracking and the log, and still returns the formatted URL. A few builders join strings directly
 * and skip that check, and several return a bare relative path without BASE_URL.
 */
package com.dalrador.androidnative.core.classes;

import android.content.Context;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Static holder only: the private constructor blocks instances, so every member is reached through
 * the class name and nothing here keeps per-object state.
 */
public class Endpoints {

    /**
     * Root for every constant and for every format result. It ends in a slash, so each appended
     * path starts without one. Because format uses BASE_URL + endpoint as the format string
     * itself, any % sign placed here would be read as a conversion.
     */
    private static final String BASE_URL = "https://mobileapi.app.example/v3.1.0/";

    /**
     * Not final and not built from BASE_URL, so code can reassign it while the app runs, and every
     * later reader sees the new address.
     */
    public static String getMessagingSocket = "https://realtime.app.example/message";

    /**
     * Also not final and on the realtime host rather than under BASE_URL; a reassignment is
     * visible to all later readers.
     */
    public static String getStreamChat = "https://realtime.app.example/stream";

    /**
     * Written out in full instead of joined to BASE_URL, and not final. It equals BASE_URL plus
     * notifications/test/ only while the two literals agree, so changing BASE_URL does not move
     * this one.
     */
    public static String testPushNotifications = "https://mobileapi.app.example/v3.1.0/notifications/test/";

    /**
     * Each final constant from here on is joined once when the class loads. None takes an id, so
     * none passes through format or its argument check.
     */
    public static final String register = BASE_URL + "register/";

    /**
     * Same address as updateStreamSettings; the get and update names share one URL.
     */
    public static final String getStreamSettings = BASE_URL + "settings/streams/dashboard/update/";

    /**
     * Same address as updateCommunityStreamSettings.
     */
    public static final String getCommunityStreamSettings = BASE_URL + "community/settings/streams/dashboard/update/";

    public static final String getAvailableCommunitiesForRegistration = BASE_URL + "register/communities/";

    /**
     * Same address as updateNotificationSettings.
     */
    public static final String getNotificationSettings = BASE_URL + "settings/membership/notifications/update/";

    public static final String getCategories = BASE_URL + "categories/";

    public static final String getDiscoverableCommunities = BASE_URL + "discover/communities/";

    public static final String joinCommunity = BASE_URL + "community/join/";

    public static final String getCommunities = BASE_URL + "account/memberships/";

    public static final String setDefaultCommunity = BASE_URL + "settings/communities/primary/update/";

    public static final String getFeed = BASE_URL + "activity/feed/";

    /**
     * Same address as updateAnonymousNotificationSettings below; both point at the device-level
     * settings path.
     */
    public static final String getAnonymousNotificationSettings = BASE_URL + "settings/device/notifications/update/";

    public static final String updateAnonymousNotificationSettings = BASE_URL + "settings/device/notifications/update/";

    public static final String updateNotificationSettings = BASE_URL + "settings/membership/notifications/update/";

    public static final String createAnnouncement = BASE_URL + "community/broadcasts/create/";

    public static final String createAlbum = BASE_URL + "albums/create/";

    public static final String getStore = BASE_URL + "store/";

    public static final String getOrderHistory = BASE_URL + "store/history/orders/";

    public static final String getBidHistory = BASE_URL + "store/history/bids/";

    public static final String getFiles = BASE_URL + "filebrowser/files/dalrador/";

    public static final String getGroups = BASE_URL + "community/directory/groups/";

    public static final String getPages = BASE_URL + "community/directory/pages/";

    public static final String updateAvatar = BASE_URL + "settings/membership/avatar/update/";

    public static final String updateCoverPhoto = BASE_URL + "settings/membership/cover/update/";

    /**
     * Unlike most constants, this path has no trailing slash, so BASE_URL + search/suggestions is
     * used exactly as written.
     */
    public static final String getSuggestions = BASE_URL + "search/suggestions";

    public static final String getMessageThreads = BASE_URL + "messages/threads/";

    public static final String getArticles = BASE_URL + "articles/";

    public static final String getEvents = BASE_URL + "calendar/events/";

    public static final String search = BASE_URL + "search/";

    public static final String changeEmail = BASE_URL + "settings/account/email/update/";

    public static final String setPassword = BASE_URL + "password/update/";

    public static final String acceptTos = BASE_URL + "terms/accept/";

    public static final String searchEvents = BASE_URL + "calendar/events/search/";

    public static final String getExplorePages = BASE_URL + "explore/pages/";

    public static final String getExploreMembers = BASE_URL + "explore/members/";

    public static final String getExploreGroups = BASE_URL + "explore/groups/";

    public static final String getExploreEvents = BASE_URL + "explore/events/";

    public static final String getExploreMedia = BASE_URL + "explore/media/";

    public static final String searchGroups = BASE_URL + "search/groups/";

    public static final String searchPeople = BASE_URL + "search/people/";

    /**
     * A field and a method may share a name in Java; getMemberGroups(int) below builds a
     * different, id-based path under account/memberships/.
     */
    public static final String getMemberGroups = BASE_URL + "account/identities/memberships/groups/";

    public static final String searchPosts = BASE_URL + "search/posts/";

    public static final String searchTags = BASE_URL + "search/tags/";

    /**
     * Same URL as the getEvents constant, calendar/events/, not the calendar/events/search/ path
     * held by searchEvents.
     */
    public static final String searchEvents2 = BASE_URL + "calendar/events/";

    /**
     * Same address as createBillingCreditCard.
     */
    public static final String createBillingCard = BASE_URL + "settings/billing/cards/create/";

    public static final String searchPages = BASE_URL + "search/pages/";

    public static final String searchStreams = BASE_URL + "search/streams/";

    public static final String getSupportInfo = BASE_URL + "support/";

    public static final String updateAccountInformation = BASE_URL + "settings/membership/information/update/";

    public static final String updateShippingInformation = BASE_URL + "account/memberships/shipping/update/";

    public static final String updatePaymentInformation = BASE_URL + "account/memberships/billing/update/";

    /**
     * Same URL as the no-argument getCommunityStreams() method, which builds it through format
     * instead.
     */
    public static final String getCommunityStreams = BASE_URL + "streams/";

    public static final String getPaymentInformation = BASE_URL + "account/memberships/billing/";

    public static final String getShippingInformation = BASE_URL + "account/memberships/shipping/";

    /**
     * Same address as updateAccountInformation; reading and updating share the path.
     */
    public static final String getAccountInformation = BASE_URL + "settings/membership/information/update/";

    public static final String createCommunityPlanSubscription = BASE_URL + "community/plans/subscriptions/create/";

    public static final String getCommunityStoreCategories = BASE_URL + "community/listings/categories/";

    public static final String getCommunityPosts = BASE_URL + "community/posts/";

    public static final String updateStreamSettings = BASE_URL + "settings/streams/dashboard/update/";

    public static final String updateCommunityStreamSettings = BASE_URL + "community/settings/streams/dashboard/update/";

    /**
     * No trailing slash here, unlike the neighbouring constants.
     */
    public static final String getPurchases = BASE_URL + "listings/orders";

    public static final String addShippingAddress = BASE_URL + "settings/shipping-addresses/create/";

    public static final String clearMembershipNotifications = BASE_URL + "account/memberships/notifications/read/";

    public static final String createBillingCreditCard = BASE_URL + "settings/billing/cards/create/";

    public static final String createCommunityAlbum = BASE_URL + "community/albums/create/";

    public static final String createCommunityAlbumContentUploadOnly = BASE_URL + "community/albums/contents/create/";

    public static final String createMessageThread = BASE_URL + "messages/threads/messages/create/";

    public static final String getAccountPages = BASE_URL + "account/identities/memberships/pages/";

    /**
     * Same address as getBillingCreditCards.
     */
    public static final String getBillingCards = BASE_URL + "settings/billing/cards/";

    public static final String getBillingCreditCards = BASE_URL + "settings/billing/cards/";

    public static final String getBillingDefault = BASE_URL + "settings/checkout/defaults/";

    public static final String getBlockedMemberships = BASE_URL + "settings/memberships/blocked/";

    public static final String getCheckoutCountries = BASE_URL + "settings/countries/";

    /**
     * No trailing slash, unlike getCommunityAnnouncements and the other community paths near it.
     */
    public static final String getCommunityAlbums = BASE_URL + "community/albums";

    public static final String getCommunityAnnouncements = BASE_URL + "community/broadcasts/";

    public static final String getCommunityPolls = BASE_URL + "community/polls/";

    public static final String getCommunityRoles = BASE_URL + "community/roles/";

    public static final String getCommunitySubscriptionPlans = BASE_URL + "community/plans/";

    public static final String getDirectory = BASE_URL + "community/directory/";

    public static final String getShippingAddresses = BASE_URL + "settings/shipping-addresses/";

    public static final String inviteMembers = BASE_URL + "community/directory/members/invites/create/";

    public static final String resetCommunityStreamKey = BASE_URL + "community/settings/streams/key/reset/";

    public static final String resetStreamKey = BASE_URL + "settings/streams/key/reset/";

    public static final String searchCommunity = BASE_URL + "community/search/";

    public static final String streamSearch = BASE_URL + "streams/search/";

    public static final String switchIdentity = BASE_URL + "account/identities/switch/";

    public static final String toggleFilePrivacy = BASE_URL + "filebrowser/files/dalrador/privacy/";

    public static final String updateDefaultBillingCard = BASE_URL + "settings/billing/default/";

    public static final String updateMembershipInterests = BASE_URL + "account/memberships/interests/add/";

    /**
     * Throwing, and not just being private, means that even a reflective call that gets past the
     * access check fails, so no instance can ever be produced.
     */
    private Endpoints() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    /**
     * Positional %1$d behaves like %d when there is one argument. Example: membershipId 7 gives
     * BASE_URL + account/memberships/7/clips/, and membershipId 0 is still formatted but reported
     * by format at index 0.
     */
    public static String getStreamClips(int membershipId) {
        return format("account/memberships/%1$d/clips/", membershipId);
    }

    /**
     * No arguments, so format's check loop does nothing and the result is BASE_URL +
     * pages/admins/.
     */
    public static String getPageAdmins() {
        return format("pages/admins/");
    }

    /**
     * adminId fills the only slot; removeAdmin(15) gives BASE_URL + pages/admins/15/delete/.
     */
    public static String removeAdmin(int adminId) {
        return format("pages/admins/%d/delete/", adminId);
    }

    /**
     * Example: postId 40 gives BASE_URL + activity/posts/40/comments/.
     */
    public static String getNextPaginatedComments(int postId) {
        return format("activity/posts/%d/comments/", postId);
    }

    /**
     * Indices fix the order. groupId 3 with postId 9 gives groups/3/posts/9/comments/ after
     * BASE_URL. Because both are ints, swapping the arguments would swap the ids without any
     * error.
     */
    public static String getNextGroupPaginatedComments(int groupId, int postId) {
        return format("groups/%1$d/posts/%2$d/comments/", groupId, postId);
    }

    public static String getNextAlbumPaginatedComments(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/comments/", albumId, contentId);
    }

    /**
     * Three indexed slots in argument order; (2, 5, 8) gives
     * groups/2/albums/5/contents/8/comments/, and a bad value is reported with its index 0, 1 or
     * 2.
     */
    public static String getNextGroupAlbumPaginatedComments(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/", groupId, albumId, contentId);
    }

    public static String getNextCommunityAlbumPaginatedComments(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/", albumId, contentId);
    }

    public static String getMemberFiles(int membershipId) {
        return format("account/memberships/%d/files/dalrador/", membershipId);
    }

    public static String getGroupFiles(int groupId) {
        return format("groups/%d/files/dalrador/", groupId);
    }

    public static String renameGroupFile(int groupId) {
        return format("groups/%d/files/dalrador/rename/", groupId);
    }

    public static String renameGroupFolder(int groupId) {
        return format("groups/%d/folders/dalrador/rename/", groupId);
    }

    /**
     * Returns only a relative path, without BASE_URL and without calling format, so no argument
     * check or logging runs. The caller gets community/files/dalrador/rename/ exactly.
     */
    public static String renameCommunityFile() {
        return "community/files/dalrador/rename/";
    }

    /**
     * Relative path only, like renameCommunityFile; it is not joined to BASE_URL here.
     */
    public static String renameFile() {
        return "filebrowser/files/dalrador/rename/";
    }

    /**
     * Relative path only; no check and no base prefix.
     */
    public static String renameFolder() {
        return "filebrowser/folders/dalrador/rename/";
    }

    /**
     * Goes through format, so unlike the relative renameFile and deleteFile builders this one
     * returns a full URL and checks groupId.
     */
    public static String deleteGroupFile(int groupId) {
        return format("groups/%d/files/dalrador/delete/", groupId);
    }

    public static String deleteGroupFolder(int groupId) {
        return format("groups/%d/folders/dalrador/delete/", groupId);
    }

    /**
     * Calls format with no arguments, so it returns a full URL, BASE_URL +
     * community/folders/dalrador/delete/, unlike createCommunityFolder, which returns a relative
     * path.
     */
    public static String deleteCommunityFolder() {
        return format("community/folders/dalrador/delete/");
    }

    public static String createGroupFolder(int groupId) {
        return format("groups/%d/folders/dalrador/create/", groupId);
    }

    public static String uploadGroupDriveFile(int groupId) {
        return format("groups/%d/files/dalrador/upload/", groupId);
    }

    public static String toggleGroupFilePrivacy(int groupId) {
        return format("groups/%d/files/dalrador/privacy/", groupId);
    }

    // Builds an absolute endpoint URL; non-positive integer arguments are logged and reported.
    private static String format(String endpoint, Object... args) {
        // Walks the arguments by position so that a report can name which slot held a bad value.
        // An empty args array, as from getPageAdmins, skips the loop entirely.
        for(int i = 0; i < args.length; i++) {
            // Only boxed Integer values are checked. A Long such as the inviteId in the invitation
            // builders, a String id, or a null falls to the else branch and is not validated.
            if(args[i] instanceof Integer) {
                DLog.v("Argument is instanceof Integer, validating...");
                // Zero and every negative value, including Integer.MIN_VALUE, are flagged. For
                // example getProfile(0) reaches here with i = 0 and argument 0.
                if((int) args[i] <= 0) {
                    // The tags travel with the report so the tracked error records the slot and
                    // its value; getCommentLikes(12, -4) would tag argumentIndex 1 and argument
                    // -4.
                    HashMap<String, String> tags = new HashMap<>();
                    tags.put("argumentIndex", String.valueOf(i));
                    tags.put("argument", String.valueOf(args[i]));
                    // The exception is made only to carry the message and a stack to error
                    // tracking. It is never thrown, so the caller still gets a URL.
                    RavenUtils.reportError(new Exception("Exception trying to hit endpoint with invalid argument: " + endpoint), tags);
                    // Logs the same problem locally as two error lines: the template first, then
                    // the index and value.
                    DLog.e("An attempt was made to use an invalid param for endpoint: " + endpoint);
                    DLog.e("Index: " + i + ", argument: " + args[i]);
                }
            } else {
                // Logged at verbose level for each non-Integer argument, so a call with a String
                // conversation id or a Long invite id produces this line once per such argument.
                DLog.v("Argument is not instanceof Integer, skipping validation");
            }
        }
        // Formats after checking, and bad values are still inserted: getProfile(-1) yields
        // BASE_URL + account/memberships/-1/. Locale.ENGLISH keeps %d output in ASCII digits
        // whatever the device locale is. String arguments go in verbatim, with no URL encoding.
        return String.format(Locale.ENGLISH, BASE_URL + endpoint, args);
    }

    /**
     * stat fills %s and is not checked; contentId fills %d at index 1 and is. Example:
     * trackStat("views", 5) gives BASE_URL + statistics/track/views/5/.
     */
    public static String trackStat(String stat, int contentId) {
        return format("statistics/track/%s/%d/", stat, contentId);
    }

    /**
     * Parameter order differs from path order, and the positional indices put groupId first.
     * trackGroupStat("views", 5, 2) gives groups/2/statistics/track/views/5/. In a report the
     * index follows the args order: groupId 0, stat 1, contentId 2.
     */
    public static String trackGroupStat(String stat, int contentId, int groupId) {
        return format("groups/%1$d/statistics/track/%2$s/%3$d/", groupId, stat, contentId);
    }

    public static String getPostLikes(int postId) {
        return format("activity/posts/%d/likes/", postId);
    }

    /**
     * Plain %d slots are filled in argument order, so groupId comes before postId exactly as
     * passed.
     */
    public static String getGroupPostLikes(int groupId, int postId) {
        return format("groups/%d/posts/%d/likes/", groupId, postId);
    }

    /**
     * (12, 30) gives activity/posts/12/comments/30/likes/; both ids are checked.
     */
    public static String getCommentLikes(int postId, int commentId) {
        return format("activity/posts/%d/comments/%d/likes/", postId, commentId);
    }

    public static String getGroupCommentLikes(int groupId, int postId, int commentId) {
        return format("groups/%d/posts/%d/comments/%d/likes/", groupId, postId, commentId);
    }

    /**
     * %s with an int still prints the decimal number, and the value is boxed as an Integer, so it
     * is checked just like a %d argument.
     */
    public static String createGroupAlbum(int groupId) {
        return format("groups/%s/albums/create/", groupId);
    }

    public static String getGroupAlbums(int groupId) {
        return format("groups/%d/albums/", groupId);
    }

    public static String getCommunityAlbumContents(int albumId) {
        return format("community/albums/%d/contents/", albumId);
    }

    /**
     * (4, 11) gives groups/4/albums/11/contents/; a zero albumId is reported at index 1.
     */
    public static String getGroupAlbumContents(int groupId, int albumId) {
        return format("groups/%1$d/albums/%2$d/contents/", groupId, albumId);
    }

    public static String getAlbumContents(int albumId) {
        return format("albums/%d/contents/", albumId);
    }

    public static String getAlbumContentLikes(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/likes/", albumId, contentId);
    }

    public static String getAlbumContentCommentLikes(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/likes/", albumId, contentId, commentId);
    }

    public static String getGroupAlbumContentLikes(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/likes/", groupId, albumId, contentId);
    }

    /**
     * Four indexed slots in argument order; a bad commentId is reported at index 3.
     */
    public static String getGroupAlbumContentCommentLikes(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/likes/", groupId, albumId, contentId, commentId);
    }

    public static String getCommunityAlbumContentLikes(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/likes/", albumId, contentId);
    }

    public static String getCommunityAlbumContentCommentLikes(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/likes/", albumId, contentId, commentId);
    }

    public static String deleteAlbumContent(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/delete/", albumId, contentId);
    }

    public static String deleteGroupAlbumContent(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/delete/", groupId, albumId, contentId);
    }

    public static String deleteCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/delete/", albumId, contentId);
    }

    /**
     * Unindexed %d slots fill left to right: albumId first, then contentId.
     */
    public static String editAlbumDetailContentDescription(int albumId, int contentId) {
        return format("albums/%d/contents/%d/update/", albumId, contentId);
    }

    public static String editCommunityAlbumDetailContentDescription(int albumId, int contentId) {
        return format("community/albums/%d/contents/%d/update/", albumId, contentId);
    }

    public static String editGroupAlbumDetailContentDescription(int groupId, int albumId, int contentId) {
        return format("groups/%d/albums/%d/contents/%d/update/", groupId, albumId, contentId);
    }

    public static String likeAlbumContent(int albumId, int contentId) {
        return format("albums/%d/contents/%d/likes/create/", albumId, contentId);
    }

    public static String likeCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%d/contents/%d/likes/create/", albumId, contentId);
    }

    public static String likeGroupAlbumContent(int groupId, int albumId, int contentId) {
        return format("groups/%d/albums/%d/contents/%d/likes/create/", groupId, albumId, contentId);
    }

    /**
     * Uses %s for int ids; the output and the check are the same as with %d, since both values are
     * boxed Integers.
     */
    public static String unlikeAlbumContent(int albumId, int contentId) {
        return format("albums/%s/contents/%s/likes/delete/", albumId, contentId);
    }

    public static String unlikeCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%s/contents/%s/likes/delete/", albumId, contentId);
    }

    public static String unlikeGroupAlbumContent(int groupId, int albumId, int contentId) {
        // Mixes %d and %s; all three ints are still checked and fill their slots in order, so (1,
        // 2, 3) gives groups/1/albums/2/contents/3/likes/delete/.
        return format("groups/%d/albums/%s/contents/%s/likes/delete/", groupId, albumId, contentId);
    }

    public static String editPost(int postId) {
        return format("activity/posts/%d/edit/", postId);
    }

    /**
     * Scheduled posts live under activity/posts/scheduled/, so postId 6 gives
     * activity/posts/scheduled/6/update/.
     */
    public static String editScheduledPost(int postId) {
        return format("activity/posts/scheduled/%d/update/", postId);
    }

    public static String cancelScheduledPost(int postId) {
        return format("activity/posts/scheduled/%d/cancel/", postId);
    }

    public static String editGroupScheduledPost(int groupId, int postId) {
        return format("groups/%1$d/posts/scheduled/%2$d/update/", groupId, postId);
    }

    public static String cancelGroupScheduledPost(int groupId, int postId) {
        return format("groups/%1$d/posts/scheduled/%2$d/cancel/", groupId, postId);
    }

    public static String editGroupPost(int groupId, int postId) {
        return format("groups/%d/posts/%d/edit/", groupId, postId);
    }

    public static String editPostComment(int postId, int commentId) {
        return format("activity/posts/%1$d/comments/%2$d/edit/", postId, commentId);
    }

    public static String editGroupPostComment(int groupId, int postId, int commentId) {
        return format("groups/%1$d/posts/%2$d/comments/%3$d/edit/", groupId, postId, commentId);
    }

    public static String deleteGroupPostComment(int groupId, int postId, int commentId) {
        return format("groups/%1$d/posts/%2$d/comments/%3$d/delete/", groupId, postId, commentId);
    }

    /**
     * (5, 9) gives activity/posts/5/comments/9/history/.
     */
    public static String getPostCommentHistory(int postId, int commentId) {
        return format("activity/posts/%1$d/comments/%2$d/history/", postId, commentId);
    }

    public static String getGroupPostCommentHistory(int groupId, int postId, int commentId) {
        return format("groups/%1$d/posts/%2$d/comments/%3$d/history/", groupId, postId, commentId);
    }

    public static String getPostHistory(int postId) {
        return format("activity/posts/%d/history/", postId);
    }

    /**
     * id is a membership id in the path; muteProfile(21) gives
     * account/memberships/21/mutes/create/.
     */
    public static String muteProfile(int id) {
        return format("account/memberships/%d/mutes/create/", id);
    }

    public static String unmuteProfile(int id) {
        return format("account/memberships/%d/mutes/delete/", id);
    }

    public static String getProfile(int id) {
        return format("account/memberships/%d/", id);
    }

    /**
     * Overloads by kind of member only in name: the getMemberGroups field is a fixed URL, while
     * this builds account/memberships/<id>/groups/.
     */
    public static String getMemberGroups(int id) {
        return format("account/memberships/%d/groups/", id);
    }

    public static String blockMembership(int id) {
        return format("account/memberships/%d/blocked/create/", id);
    }

    public static String unblockMembership(int id) {
        return format("account/memberships/%d/blocked/delete/", id);
    }

    /**
     * id 14 gives activity/featured-content/14/hide/.
     */
    public static String hideFeaturedContent(int id) {
        return format("activity/featured-content/%d/hide/", id);
    }

    public static String demoteFeaturedContent(int id) {
        return format("activity/featured-content/%d/demote/", id);
    }

    public static String getAlbumDetails(int albumId) {
        return format("albums/%d/", albumId);
    }

    public static String getCommunityAlbumDetails(int albumId) {
        return format("community/albums/%d/", albumId);
    }

    public static String getGroupAlbumDetails(int groupId, int albumId) {
        return format("groups/%1$d/albums/%2$d/", groupId, albumId);
    }

    public static String getAlbumContentDetails(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/", albumId, contentId);
    }

    public static String getGroupAlbumContentDetails(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/", groupId, albumId, contentId);
    }

    public static String getCommunityAlbumContentDetails(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/", albumId, contentId);
    }

    public static String getGroupAlbumContentCommentHistory(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/history/", groupId, albumId, contentId, commentId);
    }

    public static String getCommunityAlbumContentCommentHistory(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/history/", albumId, contentId, commentId);
    }

    public static String getAlbumContentCommentHistory(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/history/", albumId, contentId, commentId);
    }

    public static String deleteGroupAlbumContentCommentLike(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/likes/delete/", groupId, albumId, contentId, commentId);
    }

    public static String deleteCommunityAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/likes/delete/", albumId, contentId, commentId);
    }

    public static String deleteAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/likes/delete/", albumId, contentId, commentId);
    }

    public static String createGroupAlbumContentCommentLike(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/likes/create/", groupId, albumId, contentId, commentId);
    }

    public static String createCommunityAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/likes/create/", albumId, contentId, commentId);
    }

    public static String createAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/likes/create/", albumId, contentId, commentId);
    }

    public static String editGroupAlbumContentComment(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/edit/", groupId, albumId, contentId, commentId);
    }

    public static String editCommunityAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/edit/", albumId, contentId, commentId);
    }

    public static String editAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/edit/", albumId, contentId, commentId);
    }

    public static String deleteGroupAlbumContentComment(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/delete/", groupId, albumId, contentId, commentId);
    }

    public static String deleteCommunityAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/delete/", albumId, contentId, commentId);
    }

    public static String deleteAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/delete/", albumId, contentId, commentId);
    }

    public static String createGroupAlbumContentComment(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/create/", groupId, albumId, contentId);
    }

    public static String createCommunityAlbumContentComment(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/create/", albumId, contentId);
    }

    public static String createAlbumContentComment(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/comments/create/", albumId, contentId);
    }

    public static String getMemberAlbums(int membershipId) {
        return format("account/memberships/%d/albums/", membershipId);
    }

    /**
     * Builds the same URL as getAlbumContentDetails for the same two ids.
     */
    public static String getAlbumContent(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/", albumId, contentId);
    }

    public static String getGroupAlbumContent(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/", groupId, albumId, contentId);
    }

    public static String getCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/", albumId, contentId);
    }

    /**
     * albumId 3 gives albums/3/delete/; zero or below is reported but still formatted.
     */
    public static String deleteAlbum(int albumId) {
        return format("albums/%d/delete/", albumId);
    }

    public static String deleteGroupAlbum(int groupId, int albumId) {
        return format("groups/%1$d/albums/%2$d/delete/", groupId, albumId);
    }

    public static String deleteCommunityAlbum(int albumId) {
        return format("community/albums/%d/delete/", albumId);
    }

    public static String uploadMemberAlbumContents(int albumId) {
        return format("albums/%d/contents/create/", albumId);
    }

    public static String uploadGroupAlbumContents(int groupId, int albumId) {
        return format("groups/%1$d/albums/%2$d/contents/create/", groupId, albumId);
    }

    public static String uploadCommunityAlbumContents(int albumId) {
        return format("community/albums/%d/contents/create/", albumId);
    }

    /**
     * Picks the share URL by type, then by whether a group is given, then by isCommunity. A
     * non-null group wins and isCommunity is then ignored. parentId is used only for
     * ALBUM_CONTENT, as the album id. A null type throws NullPointerException at the switch, and
     * any type without a case returns null.
     */
    public static String shareContent(int id, SharedContentTypes type, Group group, int parentId, boolean isCommunity) {
        switch (type) {
            case POST:
                // group.id supplies the first segment: id 10 with a group whose id is 4 gives
                // groups/4/posts/10/shares/create/. With no group the personal activity path is
                // used whatever isCommunity is.
                if(group != null)
                    return format("groups/%1$d/posts/%2$d/shares/create/", group.id, id);
                else
                    return format("activity/posts/%d/shares/create/", id);
            // Three-way choice: group path, then community path, then personal stream path.
            case STREAM:
                if(group != null)
                    return format("groups/%1$d/streams/%2$d/shares/create/", group.id, id);
                else {
                    if (isCommunity) return format("community/streams/%d/shares/create/", id);
                    else return format("streams/%d/shares/create/", id);
                }
            // Ignores group, parentId and isCommunity. It gives the same URL shareEvent builds,
            // ending in share/ rather than shares/create/.
            case EVENT:
                return format("calendar/events/%d/share/", id);
            // Same three-way choice as STREAM, on album paths.
            case ALBUM:
                if(group != null)
                    return format("groups/%1$d/albums/%2$d/shares/create/", group.id, id);
                else {
                    if (isCommunity) return format("community/albums/%d/shares/create/", id);
                    else return format("albums/%d/shares/create/", id);
                }
            // Both ids go into the path, parentId as the album and id as the content. id 30,
            // parentId 8, no group, isCommunity true gives
            // community/albums/8/contents/30/shares/create/. A parentId of 0 is passed through and
            // reported by format.
            case ALBUM_CONTENT:
                if(group != null)
                    return format("groups/%1$d/albums/%2$d/contents/%3$d/shares/create/", group.id, parentId, id);
                else {
                    if (isCommunity)
                        return format("community/albums/%1$d/contents/%2$d/shares/create/", parentId, id);
                    else
                        return format("albums/%1$d/contents/%2$d/shares/create/", parentId, id);
                }
        }
        // Reached only for a type that matched no case above, so callers must be ready for null.
        return null;
    }

    /**
     * conversationId is a String, so format logs it as skipped, does not check it, and inserts it
     * verbatim.
     */
    public static String getMessageThreadDetails(String conversationId) {
        return format("messages/threads/%s/", conversationId);
    }

    public static String createMessage() {
        return format("messages/threads/messages/create/");
    }

    /**
     * Both ids are Strings, so neither is validated; the indices keep conversationId before
     * messageId.
     */
    public static String deleteMessage(String conversationId, String messageId) {
        return format("messages/threads/%1$s/messages/%2$s/delete/", conversationId, messageId);
    }

    public static String deleteMessageThread(String conversationId) {
        return format("messages/threads/%s/delete/", conversationId);
    }

    /**
     * (2, 7) gives walkthroughs/2/modules/7/next/.
     */
    public static String getNextWalkthroughStep(int walkthroughId, int stepId) {
        return format("walkthroughs/%1$d/modules/%2$d/next/", walkthroughId, stepId);
    }

    public static String getWalkthrough(int walkthroughId) {
        return format("walkthroughs/%d/", walkthroughId);
    }

    public static String skipWalkthrough(int walkthroughId) {
        return format("walkthroughs/%d/skip/", walkthroughId);
    }

    /**
     * Builds exactly the same URL as getNextWalkthroughStep for the same two ids.
     */
    public static String skipWalkthroughStep(int walkthroughId, int stepId) {
        return format("walkthroughs/%1$d/modules/%2$d/next/", walkthroughId, stepId);
    }

    public static String createMembershipFollower(int id) {
        return format("account/memberships/%d/followers/create/", id);
    }

    public static String deleteMembershipFollower(int id) {
        return format("account/memberships/%d/followers/delete/", id);
    }

    public static String searchGroupDirectory(int groupId) {
        return format("groups/%d/search/", groupId);
    }

    public static String joinGroup(int groupId) {
        return format("groups/%d/join/", groupId);
    }

    public static String getGroupMembers(int groupId) {
        return format("groups/%d/members/", groupId);
    }

    public static String getGroupEvents(int groupId) {
        return format("groups/%d/events/", groupId);
    }

    /**
     * %s with an int; the value is still a boxed Integer and is checked.
     */
    public static String getPendingGroupRequests(int groupId) {
        return format("groups/%s/members/requests/pending/", groupId);
    }

    public static String getPendingGroupInvites(int groupId) {
        return format("groups/%d/members/invites/pending/", groupId);
    }

    public static String leaveGroup(int groupId) {
        // Leaving uses the member-removal path with Dalrador.getMembershipId() as the member segment.
        // The id is read each time the URL is built and is not cached here.
        return format("groups/%1$d/members/%2$d/delete/", groupId, Dalrador.getMembershipId());
    }

    /**
     * groupId is checked but the String inviteId is not, and it is inserted as given.
     */
    public static String acceptGroupRequest(int groupId, String inviteId) {
        return format("groups/%d/members/invites/%s/accept/", groupId, inviteId);
    }

    public static String declineGroupRequest(int groupId, String inviteId) {
        return format("groups/%d/members/invites/%s/decline/", groupId, inviteId);
    }

    public static String bulkAcceptGroupRequests(int groupId) {
        return format("groups/%d/members/requests/approve/bulk/", groupId);
    }

    public static String bulkDeclineGroupRequests(int groupId) {
        return format("groups/%d/members/requests/decline/bulk/", groupId);
    }

    /**
     * Here the invite segment is an int, so it is checked, unlike the String invite ids in
     * acceptGroupRequest.
     */
    public static String cancelGroupInvite(int groupId, int memberId) {
        return format("groups/%1$d/members/invites/%2$d/delete/", groupId, memberId);
    }

    public static String bulkCancelGroupInvites(int groupId) {
        return format("groups/%d/members/invites/delete/bulk/", groupId);
    }

    /**
     * Places the id in the account/memberships path, giving the same URL getProfile builds for
     * that number.
     */
    public static String getGroupDetails(int groupId) {
        return format("account/memberships/%d/", groupId);
    }

    public static String getGroupLocations(int groupId) {
        return format("groups/%d/locations/", groupId);
    }

    /**
     * (3, 50) gives groups/3/members/50/delete/, the same shape leaveGroup fills with the current
     * membership id.
     */
    public static String removeGroupMember(int groupId, int membershipId) {
        return format("groups/%1$d/members/%2$d/delete/", groupId, membershipId);
    }

    public static String promoteGroupMember(int groupId, int membershipId) {
        return format("groups/%1$d/members/%2$d/promote/", groupId, membershipId);
    }

    public static String demoteGroupMember(int groupId, int membershipId) {
        return format("groups/%1$d/members/%2$d/demote/", groupId, membershipId);
    }

    public static String updateGroupAvatar(int groupId) {
        return format("groups/%d/settings/avatar/update/", groupId);
    }

    public static String updateGroupCoverPhoto(int groupId) {
        return format("groups/%d/settings/cover/update/", groupId);
    }

    public static String getGroupSubscriptionPlans(int groupId) {
        return format("groups/%d/plans/", groupId);
    }

    public static String createGroupPlanSubscription(int groupId) {
        return format("groups/%d/plans/subscriptions/create/", groupId);
    }

    /**
     * forumId fills the topics segment: (4, 12) gives topics/4/discussions/12/.
     */
    public static String getDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/", forumId, discussionId);
    }

    public static String pinDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/pin/", forumId, discussionId);
    }

    public static String getDiscussionReplies(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/replies/", forumId, discussionId);
    }

    public static String followForum(int forumId) {
        return format("topics/%d/follow/", forumId);
    }

    public static String unfollowForum(int forumId) {
        return format("topics/%d/unfollow/", forumId);
    }

    public static String followDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/follow/", forumId, discussionId);
    }

    public static String unfollowDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/unfollow/", forumId, discussionId);
    }

    /**
     * Plain %d slots in order, forumId then discussionId.
     */
    public static String closeDiscussion(int forumId, int discussionId) {
        return format("topics/%d/discussions/%d/close/", forumId, discussionId);
    }

    public static String createDiscussion(int forumId) {
        return format("topics/%d/discussions/create/", forumId);
    }

    public static String editDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/update/", forumId, discussionId);
    }

    public static String getEventAttendees(int eventId) {
        return format("calendar/events/%d/attendees/", eventId);
    }

    public static String getGroupEventAttendees(int groupId, int eventId) {
        return format("groups/%d/events/%d/attendees/", groupId, eventId);
    }

    public static String attendEvent(int eventId) {
        // The attendee segment is Dalrador.getMembershipId(), read at call time.
        return format("calendar/events/%1$d/attendees/%2$d/create/", eventId, Dalrador.getMembershipId());
    }

    /**
     * Same attendee segment as attendEvent, read when the URL is built. If that id arrives as an
     * Integer of zero or less, format reports it at index 1.
     */
    public static String unattendEvent(int eventId) {
        return format("calendar/events/%1$d/attendees/%2$d/delete/", eventId, Dalrador.getMembershipId());
    }

    /**
     * inviteId is a long. %d accepts a Long, but format's check sees a Long and not an Integer, so
     * only groupId and eventId are checked. (2, 5, 9000000000L) gives
     * groups/2/events/5/invites/9000000000/accept/.
     */
    public static String eventGroupInvitationeAccept(int groupId, int eventId, long inviteId) {
        return format("groups/%d/events/%d/invites/%d/accept/", groupId, eventId, inviteId);
    }

    public static String eventGroupInvitationDecline(int groupId, int eventId, long inviteId) {
        return format("groups/%d/events/%d/invites/%d/decline/", groupId, eventId, inviteId);
    }

    /**
     * As with the group version, the long inviteId is formatted but not validated.
     */
    public static String eventInvitationAccept(int eventId, long inviteId) {
        return format("calendar/events/%d/invites/%d/accept/", eventId, inviteId);
    }

    public static String eventInvitationDecline(int eventId, long inviteId) {
        return format("calendar/events/%d/invites/%d/decline/", eventId, inviteId);
    }

    public static String eventInviteBulk(int eventId) {
        return format("calendar/events/%d/invites/create/bulk/", eventId);
    }

    public static String attendGroupEvent(int eventId, int groupId) {
        // groupId comes first in the path even though it is the second parameter. The member
        // segment is Dalrador.getMembershipId() at call time.
        return format("groups/%1$d/events/%2$d/attendees/%3$d/create/", groupId, eventId, Dalrador.getMembershipId());
    }

    /**
     * Like attendGroupEvent, groupId leads the path though it is passed second, and the member
     * segment is read at call time.
     */
    public static String unattendGroupEvent(int eventId, int groupId) {
        return format("groups/%1$d/events/%2$d/attendees/%3$d/delete/", groupId, eventId, Dalrador.getMembershipId());
    }

    public static String getEventDetails(int eventId) {
        return format("calendar/events/%d/", eventId);
    }

    public static String getGroupEventDetails(int groupId, int eventId) {
        return format("groups/%1$d/events/%2$d/", groupId, eventId);
    }

    public static String getMemberEvents(int id) {
        return format("account/memberships/%d/events/", id);
    }

    /**
     * Same URL as the EVENT branch of shareContent.
     */
    public static String shareEvent(int eventId) {
        return format("calendar/events/%d/share/", eventId);
    }

    public static String getMemberCheckins(int id) {
        return format("account/memberships/%d/checkins/", id);
    }

    /**
     * Check-ins are fetched through the activity posts path, so checkinId 8 gives
     * activity/posts/8/.
     */
    public static String getCheckinDetails(int checkinId) {
        return format("activity/posts/%d/", checkinId);
    }

    public static String getGroupCheckinDetails(int groupId, int checkinId) {
        return format("groups/%1$d/posts/%2$d/", groupId, checkinId);
    }

    public static String getLocationDetails(int locationId) {
        return format("locations/%d/", locationId);
    }

    /**
     * No arguments; the result is BASE_URL + activity/checkins/create/.
     */
    public static String createCheckin() {
        return format("activity/checkins/create/");
    }

    public static String getStoreMembershipForPoints() {
        return format("account/memberships/");
    }

    public static String placeBidOnAuction(int auctionId) {
        // Goes through format, so auctionId is checked and the URL ends with a slash, unlike
        // placeBid below.
        return format("community/store/%1$d/bids/create/", auctionId);
    }

    public static String getStoreItem(int storeItemId) {
        return format("store/%d/", storeItemId);
    }

    public static String getCommunityStoreItem(int storeItemId) {
        return format("community/listings/%d/", storeItemId);
    }

    public static String getMemberStore(int id) {
        return format("account/memberships/%d/store/", id);
    }

    public static String deleteGroupListing(int groupId, int listingId) {
        return format("groups/%1$d/listings/%2$d/delete/", groupId, listingId);
    }

    /**
     * listingId 9 gives listings/listing/9/orders/create/.
     */
    public static String createOrder(int listingId) {
        return format("listings/listing/%1$d/orders/create/", listingId);
    }

    /**
     * This and the next four getters all return BASE_URL + store/, the same as the getStore
     * constant.
     */
    public static String getStoreBundles() {
        return format("store/");
    }

    public static String getStoreListings() {
        return format("store/");
    }

    public static String getStoreAuctions() {
        return format("store/");
    }

    public static String getStoreTimedListings() {
        return format("store/");
    }

    public static String getStoreExclusiveListings() {
        return format("store/");
    }

    public static String createCommunityStoreOrder(int listingId) {
        return format("community/store/%1$d/orders/create/", listingId);
    }

    /**
     * Joins by concatenation, not format, so id is neither validated nor logged, and there is no
     * trailing slash: id 5 gives BASE_URL + store/5. A negative id appears with its minus sign.
     */
    public static String getStoreListingDetail(int id) {
        return BASE_URL + "store/" + id;
    }

    /**
     * purchase(7) gives BASE_URL + community/store/7/orders/create, without the trailing slash
     * createCommunityStoreOrder adds and without any argument check.
     */
    public static String purchase(int listingId) {
        return BASE_URL + "community/store/" + listingId + "/orders/create";
    }

    /**
     * Concatenated like purchase; placeBid(7) gives BASE_URL + community/store/7/bids/create, with
     * no slash at the end and no check.
     */
    public static String placeBid(int listingId) {
        return BASE_URL + "community/store/" + listingId + "/bids/create";
    }

    public static String getStream(int streamId) {
        return format("streams/%d/", streamId);
    }

    public static String getGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/", groupId, streamId);
    }

    public static String getCommunityStream(int streamId) {
        return format("community/streams/%d/", streamId);
    }

    public static String getMemberStreams(int id) {
        return format("account/memberships/%d/streams/", id);
    }

    public static String deleteStream(int streamId) {
        return format("streams/%d/delete/", streamId);
    }

    public static String deleteGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/delete/", groupId, streamId);
    }

    public static String deleteCommunityStream(int streamId) {
        return format("community/streams/%d/delete/", streamId);
    }

    public static String terminateGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/terminate/", groupId, streamId);
    }

    public static String terminateCommunityStream(int streamId) {
        return format("community/streams/%d/terminate/", streamId);
    }

    public static String terminateStream(int streamId) {
        return format("streams/%d/terminate/", streamId);
    }

    public static String getStreamViewers(int streamId) {
        return format("streams/%d/viewers/", streamId);
    }

    public static String getGroupStreamViewers(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/viewers/", groupId, streamId);
    }

    public static String getCommunityStreamViewers(int streamId) {
        return format("community/streams/%d/viewers/", streamId);
    }

    /**
     * Same URL as updateGroupStreamSettings for the same groupId.
     */
    public static String getGroupStreamSettings(int groupId) {
        return format("groups/%d/settings/streams/dashboard/update/", groupId);
    }

    public static String updateGroupStreamSettings(int groupId) {
        return format("groups/%d/settings/streams/dashboard/update/", groupId);
    }

    /**
     * Same URL as updatePersonalGroupStreamSettings; the membership segment sits between the group
     * and its settings.
     */
    public static String getPersonalGroupStreamSettings(int groupId) {
        return format("groups/%d/membership/settings/streams/dashboard/update/", groupId);
    }

    public static String updatePersonalGroupStreamSettings(int groupId) {
        return format("groups/%d/membership/settings/streams/dashboard/update/", groupId);
    }

    public static String resetGroupStreamKey(int groupId) {
        return format("groups/%d/settings/streams/key/reset/", groupId);
    }

    public static String getStreamMarkers(int streamId) {
        return format("streams/%d/markers/", streamId);
    }

    public static String editStreamMarker(int streamId, int markerId) {
        return format("streams/%1$d/markers/%2$d/edit/", streamId, markerId);
    }

    public static String deleteStreamMarker(int streamId, int markerId) {
        return format("streams/%1$d/markers/%2$d/delete/", streamId, markerId);
    }

    public static String getGroupStreamMarkers(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/markers/", groupId, streamId);
    }

    public static String editGroupStreamMarker(int groupId, int streamId, int markerId) {
        return format("groups/%1$d/streams/%2$d/markers/%3$d/edit/", groupId, streamId, markerId);
    }

    public static String deleteGroupStreamMarker(int groupId, int streamId, int markerId) {
        return format("groups/%1$d/streams/%2$d/markers/%3$d/delete/", groupId, streamId, markerId);
    }

    public static String getCommunityStreamMarkers(int streamId) {
        return format("community/streams/%d/markers/", streamId);
    }

    public static String editCommunityStreamMarker(int streamId, int markerId) {
        return format("community/streams/%1$d/markers/%2$d/edit/", streamId, markerId);
    }

    public static String deleteCommunityStreamMarker(int streamId, int markerId) {
        return format("community/streams/%1$d/markers/%2$d/delete/", streamId, markerId);
    }

    public static String getStreamMarkerListTaggedMemberships(int streamId, int markerId) {
        return format("streams/%1$d/markers/%2$d/tagged-members/", streamId, markerId);
    }

    /**
     * Only one argument, so %1$d is just the stream id: 6 gives streams/6/viewers/muted/.
     */
    public static String getMembersMutedInStream(int streamId) {
        return format("streams/%1$d/viewers/muted/", streamId);
    }

    public static String muteMemberInStream(int streamId, int membershipId) {
        return format("streams/%1$d/viewers/%2$d/mute/", streamId, membershipId);
    }

    public static String unMuteMemberInStream(int streamId, int membershipId) {
        return format("streams/%1$d/viewers/%2$d/unmute/", streamId, membershipId);
    }

    /**
     * Builds the stream's chat message-create path, so it differs from the mute and unmute paths
     * that sit under viewers/.
     */
    public static String checkIfMutedOnStream(int streamId) {
        return format("streams/%1$d/chat/messages/create/", streamId);
    }

    public static String getMembersMutedInGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/chat/muted/", groupId, streamId);
    }

    /**
     * Group mute paths sit under chat/ rather than viewers/: (1, 2, 3) gives
     * groups/1/streams/2/chat/3/mute/.
     */
    public static String muteMemberInGroupStream(int groupId, int streamId, int membershipId) {
        return format("groups/%1$d/streams/%2$d/chat/%3$d/mute/", groupId, streamId, membershipId);
    }

    public static String unMuteMemberInGroupStream(int groupId, int streamId, int membershipId) {
        return format("groups/%1$d/streams/%2$d/chat/%3$d/unmute/", groupId, streamId, membershipId);
    }

    /**
     * Takes no group id; the path has groups/streams/ followed only by the stream id.
     */
    public static String checkIfMutedOnGroupStream(int streamId) {
        return format("groups/streams/%1$d/chat/messages/create/", streamId);
    }

    public static String getMembersMutedInCommunityStream(int streamId) {
        return format("community/streams/%1$d/viewers/muted/", streamId);
    }

    public static String muteMemberInCommunityStream(int streamId, int membershipId) {
        return format("community/streams/%1$d/viewers/%2$d/mute/", streamId, membershipId);
    }

    public static String unMuteMemberInCommunityStream(int streamId, int membershipId) {
        return format("community/streams/%1$d/viewers/%2$d/unmute/", streamId, membershipId);
    }

    public static String checkIfMutedOnCommunityStream(int streamId) {
        return format("community/streams/%1$d/chat/messages/create/", streamId);
    }

    /**
     * Same URL as the getCommunityStreams constant; Java lets a field and a method share a name.
     */
    public static String getCommunityStreams() {
        return format("streams/");
    }

    public static String postCreateStream() {
        return format("streams/create/");
    }

    public static String postPersonalCheckTimeAvailability() {
        return format("streams/check-time-availability/");
    }

    public static String postCommunityCheckTimeAvailability() {
        return format("community/streams/check-time-availability/");
    }

    /**
     * groupId 5 gives groups/5/streams/check-time-availability/.
     */
    public static String postGroupCheckTimeAvailability(int groupId) {
        return format("groups/%1$d/streams/check-time-availability/", groupId);
    }

    public static String postUpdateStream(int streamId) {
        return format("streams/%1$d/update/", streamId);
    }

    public static String postCreateCommunityStream() {
        return format("community/streams/create/");
    }

    public static String postUpdateCommunityStream(int streamId) {
        return format("community/streams/%1$d/update/", streamId);
    }

    public static String getGroupStreams(int groupId) {
        return format("groups/%1$d/streams/", groupId);
    }

    public static String postCreateGroupStream(int groupId) {
        return format("groups/%1$d/streams/create/", groupId);
    }

    public static String postUpdateGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/update/", groupId, streamId);
    }

    /**
     * Uses the app's own package name from the Context as a path segment, so c must not be null.
     * The String is inserted verbatim and is not validated.
     */
    public static String getCommunityByAssociatedBundleId(Context c) {
        return format("apps/%s/community/", c.getPackageName());
    }

    public static String getPollDetails(int pollId) {
        return format("activity/polls/%d/", pollId);
    }

    public static String getCommunityPollDetails(int pollId) {
        return format("community/polls/%d/", pollId);
    }

    public static String getGroupPollDetails(int groupId, int pollId) {
        return format("groups/%1$d/polls/%2$d/", groupId, pollId);
    }

    /**
     * (3, 2) gives activity/polls/3/choices/2/votes/create/; both ids are checked.
     */
    public static String createPollVote(int pollId, int choiceId) {
        return format("activity/polls/%1$d/choices/%2$d/votes/create/", pollId, choiceId);
    }

    public static String createCommunityPollVote(int pollId, int choiceId) {
        return format("community/polls/%1$d/choices/%2$d/votes/create/", pollId, choiceId);
    }

    public static String createGroupPollVote(int groupId, int pollId, int choiceId) {
        return format("groups/%1$d/polls/%2$d/choices/%3$d/votes/create/", groupId, pollId, choiceId);
    }

    /**
     * Builds the same account/memberships/<id>/posts/ URL as getMemberPosts.
     */
    public static String getMemberPolls(int id) {
        return format("account/memberships/%d/posts/", id);
    }

    public static String getCommunityAnnouncement(int announcementId) {
        return format("community/broadcasts/%d/", announcementId);
    }

    public static String getGroupAnnouncements(int groupId) {
        return format("groups/%d/broadcasts/", groupId);
    }

    public static String getGroupAnnouncement(int groupId, int announcementId) {
        return format("groups/%1$d/broadcasts/%2$d/", groupId, announcementId);
    }

    public static String createGroupAnnouncement(int groupId) {
        return format("groups/%1$d/broadcasts/create/", groupId);
    }

    public static String deleteAnnouncement(int announcementId) {
        return format("community/broadcasts/%d/delete/", announcementId);
    }

    public static String deleteGroupAnnouncement(int groupId, int announcementId) {
        return format("groups/%1$d/broadcasts/%2$d/delete/", groupId, announcementId);
    }

    public static String updateCommunityCoverphoto() {
        return format("community/settings/cover/update/");
    }

    public static String getMemberPosts(int membershipId) {
        return format("account/memberships/%d/posts/", membershipId);
    }

    public static String getMemberTags(int membershipId) {
        return format("account/memberships/%d/hashtags/", membershipId);
    }

    public static String getFollowers(int membershipId) {
        return format("account/memberships/%d/followers/", membershipId);
    }

    public static String getFollowing(int membershipId) {
        return format("account/memberships/%d/following/", membershipId);
    }

    public static String removePostMention(int id) {
        return format("activity/posts/%d/mentions/delete/", id);
    }

    public static String removeGroupPostMention(int groupId, int id) {
        return format("groups/%1$d/posts/%2$d/mentions/delete/", groupId, id);
    }

    /**
     * The first parameter fills the topics segment; (4, 9, 20) gives
     * topics/4/discussions/9/replies/20/mentions/delete/.
     */
    public static String removeDiscussionReplyMention(int groupId, int discussionId, int id) {
        return format("topics/%1$d/discussions/%2$d/replies/%3$d/mentions/delete/", groupId, discussionId, id);
    }

    public static String removePostCommentMention(int postId, int id) {
        return format("activity/posts/%1$d/comments/%2$d/mentions/delete/", postId, id);
    }

    /**
     * Parameter order is postId, groupId, id, but the indices put groupId first: (9, 3, 11) gives
     * groups/3/posts/9/comments/11/mentions/delete/.
     */
    public static String removeGroupPostCommentMention(int postId, int groupId, int id) {
        return format("groups/%1$d/posts/%2$d/comments/%3$d/mentions/delete/", groupId, postId, id);
    }

    /**
     * type fills the first segment and id the second, so id is reported at index 1.
     * reportContent(42, "posts") gives flags/posts/42/create/.
     */
    public static String reportContent(int id, String type) {
        return format("flags/%1$s/%2$d/create/", type, id);
    }

    /**
     * Argument and path order match here; the String type at index 1 is not checked.
     */
    public static String reportGroupContent(int groupId, String type, int id) {
        return format("groups/%1$d/flags/%2$s/%3$d/create/", groupId, type, id);
    }

    /**
     * The hashtag text is inserted verbatim and not checked.
     */
    public static String reportHashtag(String hashtag) {
        return format("flags/hashtags/%s/create/", hashtag);
    }

    /**
     * The card id is a String, so format does not validate it.
     */
    public static String deleteBillingCreditCard(String id) {
        return format("settings/billing/cards/%s/delete/", id);
    }

    public static String deletePoll(int id) {
        return format("activity/polls/%d/delete/", id);
    }

    public static String deletePost(int id) {
        return format("activity/posts/%d/delete/", id);
    }

    public static String deleteGroupPost(int groupId, int id) {
        return format("groups/%1$d/posts/%2$d/delete/", groupId, id);
    }

    public static String deleteCheckin(int id) {
        return format("activity/checkins/%d/delete/", id);
    }

    public static String deleteGroupCheckin(int groupId, int id) {
        // (2, 8) gives groups/2/checkins/8/delete/.
        return format("groups/%d/checkins/%d/delete/", groupId, id);
    }

    public static String deleteEvent(int id) {
        return format("calendar/events/%d/delete/", id);
    }

    public static String deleteGroupEvent(int groupId, int id) {
        return format("groups/%1$d/events/%2$d/delete/", groupId, id);
    }

    public static String deletePostComment(int postId, int id) {
        return format("activity/posts/%1$d/comments/%2$d/delete/", postId, id);
    }

    public static String deleteForum(int id) {
        return format("topics/%d/delete/", id);
    }

    public static String deleteDiscussion(int id, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/delete/", id, discussionId);
    }

    /**
     * Three indexed slots in order; a bad replyId is reported at index 2.
     */
    public static String deleteReply(int id, int discussionId, int replyId) {
        return format("topics/%1$d/discussions/%2$d/replies/%3$d/delete/", id, discussionId, replyId);
    }

    /**
     * Takes no arguments, so the URL is BASE_URL + hashtags/search/ whatever tag is wanted.
     */
    public static String getTagDetails() {
        return format("hashtags/search/");
    }

    public static String createGroupInvite(int groupId, int membershipId) {
        return format("groups/%1$d/members/invites/%2$d/create/", groupId, membershipId);
    }

    public static String promoteAdmins() {
        return format("pages/admins/create/bulk/");
    }

    public static String getDonationCauses() {
        return format("categories/causes/");
    }

    public static String getDonationCauseListings() {
        return format("store/");
    }

    /**
     * The cause id follows BASE_URL directly with no leading segment: causeId 12 gives BASE_URL +
     * 12/orders/create/.
     */
    public static String createDonationCauseDonation(int causeId) {
        return format("%1$d/orders/create/", causeId);
    }

    /**
     * Overloads getAlbumContent(int, int) by arity. This one uses the community album path and has
     * no trailing slash: 4 gives BASE_URL + community/albums/4.
     */
    public static String getAlbumContent(int albumId){
        return format("community/albums/%d", albumId);
    }

    /**
     * No trailing slash; articleId 3 gives BASE_URL + articles/3.
     */
    public static String getArticle(int articleId){
        return format("articles/%d", articleId);
    }

    /**
     * Calls String.format directly, without BASE_URL, Locale.ENGLISH or the argument check, and
     * the token becomes the leading segment: token abc gives abc/settings/subscriptions/. A null
     * token prints as null.
     */
    public static String getSubscriptionsSettingsURL(String communityToken){
        return String.format("%s/settings/subscriptions/",communityToken);
    }

    /**
     * From here on each builder returns a fixed relative path, with no BASE_URL and no call to
     * format, so any base must be added by the caller.
     */
    public static String createCommunityFolder() {
        return "community/folders/dalrador/create/";
    }

    public static String createFolder() {
        return "filebrowser/folders/dalrador/create/";
    }

    public static String createGroup() {
        return "groups/create/";
    }

    /**
     * Relative path only; deleteCommunityFolder, by contrast, returns a full URL through format.
     */
    public static String deleteCommunityFile() {
        return "community/file/dalrador/delete/";
    }

    public static String deleteFile() {
        return "filebrowser/files/dalrador/delete/";
    }

    public static String deleteFolder() {
        return "filebrowser/folders/dalrador/delete/";
    }

    /**
     * Relative path only, though getGroupFiles returns a full URL for the group version.
     */
    public static String getCommunityFiles() {
        return "community/files/dalrador/";
    }

    /**
     * Returns the relative path community/categories/, which differs from the getCategories
     * constant's full categories/ URL.
     */
    public static String getGroupCategories() {
        return "community/categories/";
    }

    public static String uploadCommunityDriveFile() {
        return "community/file/dalrador/upload/";
    }

    /**
     * Relative path only, while uploadGroupDriveFile returns a full, checked URL.
     */
    public static String uploadDriveFile() {
        return "filebrowser/files/dalrador/upload/";
    }
}
