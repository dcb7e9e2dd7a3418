/*
 * Keeps the app's session in static fields that any class can read or change, and writes the whole
 * session to shared preferences after each change. getMembership picks one of three stored
 * memberships (own, page, community) from two flags, and setMembership writes to that same slot
 * and tells listeners when the identity changes. onCreate must run before stored state works:
 * until then the context is null, so loading and saving are skipped and the session lives only in
 * memory. The shared Gson picks concrete classes for media and notification lists, and also stores
 * memberships.
 */
package com.dalrador.androidnative.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.models.responses.LocationsResponse;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.AlbumMedia;
import com.dalrador.androidnative.core.models.Avatar;
import com.dalrador.androidnative.core.models.CoverPhotoMedia;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.DriveFile;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Location;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.models.ProfilePicture;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.WebMedia;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.notifications.types.*;
import com.dalrador.androidnative.core.models.responses.DalradorMembershipResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;

/**
 * The application class. Holds the shared Gson instance, the screen density and the session: the
 * user's own membership, the page or community identity the user may be acting as, and the
 * listeners told when that identity changes. The session is kept in shared preferences so it
 * survives a restart of the process.
 */
public class Dalrador extends Application {

    /**
     * Stored sessions are found by these names, so renaming any of them makes a saved session read
     * as empty.
     */
    private static final String PREFS_NAME = "dalrador_session";
    private static final String KEY_MEMBERSHIP = "membership";
    private static final String KEY_CURRENT_PAGE = "current_page";
    private static final String KEY_CURRENT_COMMUNITY_MEMBERSHIP = "current_community_membership";
    private static final String KEY_USING_AS_PAGE = "using_as_page";
    private static final String KEY_USING_AS_COMMUNITY = "using_as_community";

    /**
     * After a scheduled stream upload is cancelled, a new one can be scheduled only once this much
     * time has passed, so the cancelled upload has stopped first.
     */
    private static final long SCHEDULE_STREAM_WAIT_AFTER_CANCEL_MS = 10 * 1000;

    /**
     * Media and notifications arrive as lists of several kinds; media_type and type pick the
     * class. An unknown kind reads as null.
     */
    private static final Map<String, Class<?>> MEDIA_TYPES = new HashMap<>();
    private static final Map<String, Class<?>> NOTIFICATION_TYPES = new HashMap<>();
    static {
        MEDIA_TYPES.put("album", AlbumMedia.class);
        MEDIA_TYPES.put("cover_photo", CoverPhotoMedia.class);
        MEDIA_TYPES.put("profile_picture", ProfilePicture.class);
        MEDIA_TYPES.put("web", WebMedia.class);
        MEDIA_TYPES.put("file", DriveFile.class);
        MEDIA_TYPES.put("event", Event.class);
        MEDIA_TYPES.put("stream", Stream.class);
        MEDIA_TYPES.put("poll", Poll.class);
        NOTIFICATION_TYPES.put("album_content_comment_like", AlbumContentCommentLikeNotification.class);
        NOTIFICATION_TYPES.put("album_content_comment_mentioned", AlbumContentCommentMentionedNotification.class);
        NOTIFICATION_TYPES.put("album_content_comment_new", AlbumContentCommentNewNotification.class);
        NOTIFICATION_TYPES.put("album_content_like", AlbumContentLikeNotification.class);
        NOTIFICATION_TYPES.put("album_content_new_followed", AlbumContentNewFollowedNotification.class);
        NOTIFICATION_TYPES.put("album_like", AlbumLikeNotification.class);
        // Both announcement kinds map to the same class, so either type string yields an
        // AnnouncementNotification.
        NOTIFICATION_TYPES.put("broadcast", AnnouncementNotification.class);
        NOTIFICATION_TYPES.put("group_broadcast", AnnouncementNotification.class);
        NOTIFICATION_TYPES.put("checkin_new_followed", CheckinNewFollowedNotification.class);
        NOTIFICATION_TYPES.put("community_album_content_new", CommunityAlbumContentNewNotification.class);
        NOTIFICATION_TYPES.put("community_poll", CommunityPollNotification.class);
        NOTIFICATION_TYPES.put("group_album_content_new", GroupAlbumContentNewNotification.class);
        NOTIFICATION_TYPES.put("group_membership_request_approved", GroupMembershipRequestApprovedNotification.class);
        NOTIFICATION_TYPES.put("group_membership_request_new", GroupMembershipRequestNewNotification.class);
        NOTIFICATION_TYPES.put("invite_accepted", InviteAcceptedNotification.class);
        NOTIFICATION_TYPES.put("follower_new", MembershipNotification.class);
    }

    /**
     * Reads the string under key and lets Gson parse the same element as the class it names, e.g.
     * {"media_type":"poll",...} becomes a Poll. A non-object element, a missing or JSON null key,
     * or an unlisted value all give null. The adapter is registered for the interface type only,
     * so deserializing the concrete class does not come back here.
     */
    private static <T> JsonDeserializer<T> byKind(final String key, final Map<String, Class<?>> kinds) {
        return (json, type, context) -> {
            JsonElement kind = json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
            Class<?> cls = kind == null || kind.isJsonNull() ? null : kinds.get(kind.getAsString());
            return cls == null ? null : context.deserialize(json, cls);
        };
    }

    /**
     * One instance serves every caller, both for API responses and for the stored session, so an
     * adapter added here changes both.
     */
    public static Gson mGson = new GsonBuilder()
            .registerTypeAdapter(PostMedia.class, byKind("media_type", MEDIA_TYPES))
            .registerTypeAdapter(Notification.class, byKind("type", NOTIFICATION_TYPES))
            // Places are made through their constructor so that they start selectable (canSelect),
            // which Gson's constructor-less allocation of an inner class would leave false.
            .registerTypeAdapter(Location.Google.Place.Data.class,
                    (InstanceCreator<Location.Google.Place.Data>) type -> new Location().new Google().new Place().new Data())
            // LocationsResponse declares its own paginator (with a page token) that hides the base
            // class's, which Gson's field binding refuses, so its two fields are read here.
            .registerTypeAdapter(LocationsResponse.class, (JsonDeserializer<LocationsResponse>) (json, type, context) -> {
                // The body must be a JSON object; a missing data or paginator member leaves that
                // field null.
                LocationsResponse response = new LocationsResponse();
                response.data = context.deserialize(json.getAsJsonObject().get("data"), Location.Google.Place.Data[].class);
                response.paginator = context.deserialize(json.getAsJsonObject().get("paginator"), LocationsResponse.Paginator.class);
                return response;
            })
            .create();
    /**
     * Stays 1.0 until onCreate reads the display density, so a dp value converted earlier is used
     * as pixels.
     */
    public static float mDensity = 1.0F;

    /**
     * Null before onCreate; getPreferences, getSessionId and the home restart all depend on it.
     */
    private static Context mContext;

    /**
     * The signed-in user's own membership, used whenever neither the page nor the community
     * identity applies.
     */
    private static DalradorMembership mMembership;
    private static DalradorMembership mCurrentPage;
    private static DalradorMembership mCurrentCommunityMembership;
    /**
     * The setters keep at most one of these two flags true; both false means acting as the member.
     */
    private static boolean mUsingAsPage = false;
    private static boolean mUsingAsCommunity = false;

    /**
     * Cancel flag and the wall-clock time of the last cancel, read together by canScheduleStream.
     */
    private static boolean mIsScheduledStreamUploadCanceled = false;
    private static long mScheduledStreamUploadCanceledAt = 0;

    /**
     * Ordered list without duplicates; notifyMembershipChanged walks a copy of it.
     */
    private static final List<MembershipChangedListener> mMembershipChangedListeners = new ArrayList<>();

    /**
     * Told when the membership the app acts under changes to another one.
     */
    public interface MembershipChangedListener {
        void onMembershipChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mDensity = getResources().getDisplayMetrics().density;

        // The realtime endpoints are not sent through Request, so they follow the API override here.
        String apiUrl = System.getProperty("dalrador.api.url");
        // Only a non-empty system property replaces the host; otherwise the endpoints keep their
        // built-in values.
        if (apiUrl != null && !apiUrl.isEmpty()) {
            Endpoints.getMessagingSocket = replaceHost(Endpoints.getMessagingSocket, apiUrl);
            Endpoints.getStreamChat = replaceHost(Endpoints.getStreamChat, apiUrl);
        }

        // Runs last because getPreferences needs mContext, set above.
        loadSession();
    }

    /**
     * Keeps the endpoint's path and query and takes scheme, host and port from apiUrl, whose own
     * path is dropped. HttpUrl parses only http and https, so any other scheme on either side
     * returns url unchanged. With no port in apiUrl, port() gives the scheme default, 80 or 443.
     */
    private static String replaceHost(String url, String apiUrl) {
        HttpUrl original = HttpUrl.parse(url);
        HttpUrl api = HttpUrl.parse(apiUrl);
        if (original == null || api == null) {
            return url;
        }
        return original.newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build().toString();
    }

    public static Context getAppContext() {
        return mContext;
    }

    //-----------------------------------

    // Session persistence

    private static SharedPreferences getPreferences() {
        return mContext != null ? mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    /**
     * Missing keys restore as null memberships and false flags, which reads as anonymous member
     * mode.
     */
    private static void loadSession() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        mMembership = readMembership(prefs, KEY_MEMBERSHIP);
        mCurrentPage = readMembership(prefs, KEY_CURRENT_PAGE);
        mCurrentCommunityMembership = readMembership(prefs, KEY_CURRENT_COMMUNITY_MEMBERSHIP);
        mUsingAsPage = prefs.getBoolean(KEY_USING_AS_PAGE, false);
        mUsingAsCommunity = prefs.getBoolean(KEY_USING_AS_COMMUNITY, false);
    }

    /**
     * A stored value that no longer parses is logged and read as null, so startup continues
     * without that membership instead of throwing.
     */
    private static DalradorMembership readMembership(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, DalradorMembership.class);
        } catch (RuntimeException e) {
            DLog.e("Stored membership could not be read: " + e.getMessage());
            return null;
        }
    }

    private static void saveSession() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        // A null membership is passed as a null string, which removes that key. apply updates
        // memory at once and writes to disk later.
        prefs.edit()
                .putString(KEY_MEMBERSHIP, mMembership != null ? mGson.toJson(mMembership) : null)
                .putString(KEY_CURRENT_PAGE, mCurrentPage != null ? mGson.toJson(mCurrentPage) : null)
                .putString(KEY_CURRENT_COMMUNITY_MEMBERSHIP, mCurrentCommunityMembership != null ? mGson.toJson(mCurrentCommunityMembership) : null)
                .putBoolean(KEY_USING_AS_PAGE, mUsingAsPage)
                .putBoolean(KEY_USING_AS_COMMUNITY, mUsingAsCommunity)
                .apply();
    }

    //-----------------------------------

    // Membership

    /**
     * The membership the app currently acts under: the selected page or the community identity
     * when one of those is in use, otherwise the user's own membership.
     */
    public static DalradorMembership getMembership() {
        // The page wins over the community; a flag that is on with no stored identity falls back
        // to the own membership, e.g. using as community with mCurrentCommunityMembership null
        // returns mMembership.
        if (mUsingAsPage && mCurrentPage != null) {
            return mCurrentPage;
        }
        if (mUsingAsCommunity && mCurrentCommunityMembership != null) {
            return mCurrentCommunityMembership;
        }
        return mMembership;
    }

    /**
     * Replaces the membership the app currently acts under and stores it. Listeners are told only
     * when it is another membership or community, not when the same one is stored again with new
     * values.
     */
    public static void setMembership(DalradorMembership membership) {
        // Taken before the slot is replaced, so the comparison below sees the old identity.
        DalradorMembership previous = getMembership();
        // Same choice of slot as getMembership, so the value written is the one later returned;
        // with a flag on but no stored identity, the own membership is replaced.
        if (mUsingAsPage && mCurrentPage != null) {
            mCurrentPage = membership;
        } else if (mUsingAsCommunity && mCurrentCommunityMembership != null) {
            mCurrentCommunityMembership = membership;
        } else {
            mMembership = membership;
        }
        saveSession();

        // Going from null to a membership, as at first login, counts as a change; storing null
        // over a membership also notifies.
        if (!isSameMembership(previous, membership)) {
            notifyMembershipChanged();
        }
    }

    /**
     * Compares only membership and community ids; two nulls are equal, one null is not.
     */
    private static boolean isSameMembership(DalradorMembership a, DalradorMembership b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getMembershipId() == b.getMembershipId() && a.getCommunityId() == b.getCommunityId();
    }

    /**
     * The user's own membership, whatever identity is in use.
     */
    public static DalradorMembership getUserAccountMembership() {
        return mMembership;
    }

    /**
     * Returns -1 when there is no membership at all; getCommunityId does the same.
     */
    public static int getMembershipId() {
        DalradorMembership membership = getMembership();
        return membership != null ? membership.getMembershipId() : -1;
    }

    public static int getCommunityId() {
        DalradorMembership membership = getMembership();
        return membership != null ? membership.getCommunityId() : -1;
    }

    public static String getCommunityAvatar() {
        DalradorMembership membership = getMembership();
        return membership != null ? membership.getCommunityAvatar() : null;
    }

    public static String getCommunityDisplayName() {
        DalradorMembership membership = getMembership();
        return membership != null ? membership.getCommunityDisplayName() : null;
    }

    public static boolean isCommunityPublic() {
        DalradorMembership membership = getMembership();
        // False when there is no membership or it has no community.
        return membership != null && membership.community != null && membership.community.isPublic;
    }

    /**
     * A session without a member record (only a community, as after an anonymous login) is
     * anonymous.
     */
    public static boolean isUserAnonymous() {
        DalradorMembership membership = getMembership();
        return membership == null || membership.membership == null;
    }

    /**
     * True when the member's community role has to be upgraded before the content can be seen.
     */
    public static boolean isCommunityRoleUpgradeRequired() {
        DalradorMembership membership = getMembership();
        return membership != null && membership.membership != null && membership.membership.communityRoleUpgradableTo != null;
    }

    /**
     * Changes the stored object in place and saves it; listeners are not told, since the identity
     * is the same.
     */
    public static void updateMembershipAvatar(Avatar avatar) {
        DalradorMembership membership = getMembership();
        if (membership != null) {
            membership.setMembershipAvatar(avatar);
            saveSession();
        }
    }

    /**
     * Fetches the current membership again, stores the result and tells the screens listening
     * for "com.dalrador.membership.info.updated".
     */
    public static void getUpdatedMembership(Context context) {
        // Only the first entry of the response's data is used; an empty or missing array leaves
        // the session as it is.
        Request.get(context, Endpoints.getCommunities, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                DalradorMembershipResponse membershipResponse = mGson.fromJson(response, DalradorMembershipResponse.class);
                if (membershipResponse != null && membershipResponse.data != null && membershipResponse.data.length > 0
                        && membershipResponse.data[0] != null) {
                    // Stored before the broadcast, so receivers that read getMembership see the
                    // new values.
                    setMembership(membershipResponse.data[0]);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dalrador.membership.info.updated"));
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Failures are only logged; the session keeps its previous membership.
                DLog.e("getUpdatedMembership failed with status " + statusCode + ": " + response);
            }

            @Override
            protected void onFailureCompletion() {
            }
        });
    }

    /**
     * Forgets the whole session.
     */
    public static void clearSession() {
        // Every session key is removed by saveSession; listeners are not told.
        mMembership = null;
        mCurrentPage = null;
        mCurrentCommunityMembership = null;
        mUsingAsPage = false;
        mUsingAsCommunity = false;
        saveSession();
    }

    //-----------------------------------

    // Identities: member, page or community

    public static void setUsingAsMember() {
        // Leaves the stored page and community in place, so switching back needs no new lookup;
        // callers wanting screens rebuilt use restartHomeActivityForMembershipChange.
        mUsingAsPage = false;
        mUsingAsCommunity = false;
        saveSession();
    }

    public static boolean isUsingAsMember() {
        return !mUsingAsPage && !mUsingAsCommunity;
    }

    /**
     * Turning the page off leaves the community flag as it was; turning it on clears it.
     */
    public static void setUsingAsPage(boolean usingAsPage) {
        mUsingAsPage = usingAsPage;
        if (usingAsPage) {
            mUsingAsCommunity = false;
        }
        saveSession();
    }

    public static boolean isUsingAsPage() {
        return mUsingAsPage;
    }

    public static void setUsingAsCommunity(boolean usingAsCommunity) {
        mUsingAsCommunity = usingAsCommunity;
        if (usingAsCommunity) {
            mUsingAsPage = false;
        }
        saveSession();
    }

    public static boolean isUsingAsCommunity() {
        return mUsingAsCommunity;
    }

    /**
     * Only stores the page; isUsingAsPage must also be true for getMembership to return it, and no
     * listener is told.
     */
    public static void setCurrentPage(DalradorMembership page) {
        mCurrentPage = page;
        saveSession();
    }

    public static void setCurrentCommunityMembership(DalradorMembership communityMembership) {
        mCurrentCommunityMembership = communityMembership;
        saveSession();
    }

    /**
     * Tells the listeners and starts the home screen again as a new task, so every screen is
     * rebuilt for the membership now in use.
     */
    public static void restartHomeActivityForMembershipChange() {
        // Listeners are told even when there is no context to restart from.
        notifyMembershipChanged();
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mContext, ModuleUtils.ExplicitIntents.HOME_ACTIVITY));
        // NEW_TASK is needed to start from the application context; CLEAR_TASK drops every screen
        // built for the old membership.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    //-----------------------------------

    // Listeners

    public static void addMembershipChangedListener(MembershipChangedListener listener) {
        // Null and already added listeners, matched by equals, are ignored.
        if (listener != null && !mMembershipChangedListeners.contains(listener)) {
            mMembershipChangedListeners.add(listener);
        }
    }

    public static void removeMembershipChangedListener(MembershipChangedListener listener) {
        mMembershipChangedListeners.remove(listener);
    }

    private static void notifyMembershipChanged() {
        // Iterating a copy lets a listener add or remove listeners during its callback without
        // breaking the loop.
        for (MembershipChangedListener listener : new ArrayList<>(mMembershipChangedListeners)) {
            listener.onMembershipChanged();
        }
    }

    //-----------------------------------

    // Session id and scheduled streams

    /**
     * The session's access token, which the realtime servers take as the session id.
     */
    public static String getSessionId() {
        // Before onCreate the context passed here is null.
        return Request.getAccessToken(mContext);
    }

    public static void setIsScheduledStreamUploadCanceled(boolean canceled) {
        mIsScheduledStreamUploadCanceled = canceled;
        if (canceled) {
            // Only a cancel records the time; clearing the flag keeps the old time, which
            // canScheduleStream then ignores.
            mScheduledStreamUploadCanceledAt = System.currentTimeMillis();
        }
    }

    public static boolean isScheduledStreamUploadCanceled() {
        return mIsScheduledStreamUploadCanceled;
    }

    public static boolean canScheduleStream() {
        // Example: cancelled at time t, a call at t plus 4,000 ms returns false and one at t plus
        // 10,000 ms returns true; with the flag false it is always true.
        return !mIsScheduledStreamUploadCanceled
                || System.currentTimeMillis() - mScheduledStreamUploadCanceledAt >= SCHEDULE_STREAM_WAIT_AFTER_CANCEL_MS;
    }
}
