/*
 * Turns a received push payload into the Intent to start when the notification is tapped.
 * getIntent parses the type string into PushTypes, turns the optional id fields into ints that
 * default to -1, then switches on the type to pick an activity from ModuleUtils.ExplicitIntents
 * and add IntentExtras keys. It returns null for missing data, unknown or unhandled types, or a
 * forum push when the forum module is absent, and reports unexpected cases through RavenUtils.
 * getLoginIntent calls getIntent as a validity check, then wraps a fresh result inside an intent
 * for the login activity.
 */
package com.dalrador.androidnative.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.enums.PushTypes;
import com.dalrador.androidnative.core.models.PushNotificationContent;

public class PushUtils
{
    private PushUtils()
    {
        // The constructor throws, so this class only ever serves its static methods.
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    /**
     * Return the intent to fire when a push is tapped
     *
     * @param context Context used to make the intent
     * @param content The PushNotificationContent
     * @return The push intent
     */
    public static Intent getIntent(Context context, PushNotificationContent content)
    {
        // NOTE: switch(content.data.type) should be kept in parity with PushTypes enum.
        if (content != null
                && content.data != null
                && content.data.type != null)
        {
            // The raw type string must match a PushTypes constant name exactly, case included.
            PushTypes type;
            try
            {
                // valueOf throws IllegalArgumentException for any name outside the enum; it is
                // caught below.
                type = PushTypes.valueOf(content.data.type);
            }
            catch (IllegalArgumentException e)
            {
                // Push contained unknown type, don't crash the app but report the error
                RavenUtils.reportError(new Exception("Received unknown PushType in PushUtils: " + content.data.type),
                        null);
                // Returning null here lets the caller skip the notification instead of crashing.
                return null;
            }

            // Get ids for different entities if present
            int contentId = -1;
            // contentId stays -1 when the push has no id or the id is not a number.
            if (content.data.id != null)
            {
                try
                {
                    // Message ids are not expected to parse, which is why the message case uses
                    // the raw string and no error is reported for that type.
                    contentId = Integer.parseInt(content.data.id);
                }
                catch (NumberFormatException e)
                {
                    // Only report the error if the type isn't message
                    DLog.e("Could not format id as an Integer.");
                    // Every other type with a non-numeric id is reported but still continues with
                    // contentId -1.
                    if (type != PushTypes.message)
                    {
                        RavenUtils.reportError(new Exception("There was an error parsing the push contentId for type: "
                                + type.toString()), null);
                    }
                }
            }

            int groupId = -1;
            if (content.data.groupId != null)
            {
                // This parse and the ones below are not caught, so a non-numeric groupId,
                // parentId, parentAuthorId, rootId or communityId throws NumberFormatException out
                // of getIntent.
                groupId = Integer.parseInt(content.data.groupId);
            }

            int parentId = -1;
            if (content.data.parentId != null)
            {
                parentId = Integer.parseInt(content.data.parentId);
            }

            int parentAuthorId = -1;
            if (content.data.parentAuthorId != null)
            {
                // parentAuthorId is only read by the album-content case, to decide IS_COMMUNITY.
                parentAuthorId = Integer.parseInt(content.data.parentAuthorId);
            }

            int rootId = -1;
            if (content.data.rootId != null)
            {
                // rootId is passed as PARENT_ID for forum replies and album-content comments.
                rootId = Integer.parseInt(content.data.rootId);
            }

            int communityId = -1;
            if (content.data.communityId != null)
            {
                // For example a communityId of "12" becomes 12 and is attached below; an absent
                // one stays -1 and adds no extra.
                communityId = Integer.parseInt(content.data.communityId);

            }

            // This intent is shared by most cases, which set its component and extras;
            // cavs_birthday instead returns its own new intent.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Only pass the community id when the push has one
            if (communityId != -1)
            {
                // The community extra goes on before the switch, so every case that returns this
                // intent carries it when present.
                intent.putExtra(ModuleUtils.IntentExtras.COMMUNITY_ID, communityId);
            }

            // NEW_TASK is needed when the intent is started from a non-Activity context, as when a
            // notification is tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Cases that return inside the switch skip the final return, so only cases that break
            // hand back this configured intent.
            switch (type)
            {
                case favorite_post:
                    // Fall through
                case group_friend_post:
                    // Fall through
                case post_mentioned:
                    // Fall through
                case group_post_not_approved:
                    // Fall through
                case group_post_mentioned:
                    // Fall through
                case post_shared:
                    // Fall through
                case group_post_shared:
                    // Fall through
                case post_tagged_role:
                    // Fall through
                case community_pinned_post:
                    // Fall through
                case album_content_new_followed:
                    // Post-type pushes pass the post in ID; a missing id or group arrives as -1.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.POST_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    break;
                case discussion_followed_reply_new:
                    // Fall through
                case reply_quote_new:
                    // Fall through
                case reply_mentioned:
                    // The upgrade check comes first, so a required upgrade sends the user to the
                    // subscription screen even when the forum module is loaded; that intent
                    // carries no id extras.
                    if (Dalrador.isCommunityRoleUpgradeRequired()) // Determine if the push links to an upgrade-required community
                    {
                        intent.setComponent(new ComponentName(context,
                                ModuleUtils.ExplicitIntents.SUBSCRIPTION_REQUIRED_ACTIVITY));
                    }
                    else if (ModuleUtils.isModuleLoaded(context, ModuleTypes.FORUMS)) // Only go if the forum module is loaded
                    {
                        // The three ids map as follows: the reply goes in CHILD_ID, rootId in
                        // PARENT_ID and parentId in ID.
                        intent.setComponent(new ComponentName(context,
                                ModuleUtils.ExplicitIntents.DISCUSSION_REPLIES_ACTIVITY));
                        intent.putExtra(ModuleUtils.IntentExtras.CHILD_ID, contentId);
                        intent.putExtra(ModuleUtils.IntentExtras.PARENT_ID, rootId);
                        intent.putExtra(ModuleUtils.IntentExtras.ID, parentId);
                    }
                    else
                    {
                        // The forum module isn't loaded so stop here
                        return null;
                    }
                    // Only the two branches that set a component reach this break; the third has
                    // already returned null.
                    break;
                case stream_new_followed:
                    // Fall through
                case group_stream_new:
                    // Group and user streams use the same viewer as community streams and differ
                    // only in IS_COMMUNITY.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.STREAM_VIEWER_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, false);
                    break;
                case community_stream_new:
                    // Same extras as the case above, but IS_COMMUNITY is true.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.STREAM_VIEWER_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, true);
                    break;
                case comment:
                    // Fall through
                case comment_mentioned:
                    // Fall through
                case group_comment:
                    // Fall through
                case group_comment_mentioned:
                    // Comment pushes open the post screen with the comment in CHILD_ID so it can
                    // be located inside the post.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.POST_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.CHILD_ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    // The parent post of the comment
                    intent.putExtra(ModuleUtils.IntentExtras.ID, parentId);
                    break;
                case user_event:
                    // Fall through
                case group_event:
                    // Fall through
                case event_tagged_role:
                    // Fall through
                case event_reminder:
                    // Fall through
                case event_invite:
                    // All five event types open event details as non-community; community_event
                    // below differs only in that flag.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.EVENT_SEARCH_DETAILS_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, false);
                    break;
                case community_event:
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.EVENT_SEARCH_DETAILS_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, true);
                    break;
                case broadcast:
                    // Fall through
                case group_broadcast:
                    // Announcement pushes pass only ID and GROUP_ID.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.ANNOUNCEMENT_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    break;
                case test:
                    DLog.i("Received 'test' push notification!");

                    // The test push opens a fixed screen and takes no ids.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.ABOUT_ACTIVITY));
                    break;
                case poll:
                    // Poll pushes are always marked as community.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.POLL_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, true);
                    break;
                case message:
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.MESSAGE_THREAD_DETAILS_ACTIVITY));
                    // ID is put as a String here, not the int used elsewhere, so the receiver must
                    // read it as a string.
                    intent.putExtra(ModuleUtils.IntentExtras.ID, content.data.id); // Use the message's unformatted content id
                    break;
                case follower_new:
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.PROFILE_ACTIVITY));
                    // For follower_new the content id opens that profile.
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    break;
                case checkin_new_followed:
                    // Fall through
                case group_checkin_new_followed:
                    // Both check-in types share one screen; group check-ins differ only by
                    // groupId.
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.CHECKIN_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    break;
                case album_content_comment_new:
                    // Fall through
                case album_content_comment_mentioned:
                    // Fall through
                case group_album_content_new_followed:
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.ALBUM_CONTENT_DETAIL_ACTIVITY));
                    // parentId goes in ID and rootId in PARENT_ID, a different mapping from forum
                    // replies. IS_COMMUNITY is true only when the push carried no parentAuthorId.
                    intent.putExtra(ModuleUtils.IntentExtras.CHILD_ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.ID, parentId);
                    intent.putExtra(ModuleUtils.IntentExtras.PARENT_ID, rootId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, parentAuthorId == -1);
                    break;
                case album_comment_new:
                    // Fall through
                case album_comment_mentioned:
                    // Fall through
                case favorite_upload_file:
                    // Fall through
                case group_file:
                    // Fall through
                case auction_won:
                    // Fall through
                case post_not_approved:
                    // Fall through
                case group_membership_request_new:
                    // Fall through
                case auction_complete:
                    // Currently unhandled push types
                    return null;
                // Group invites and approvals open the group using only GROUP_ID; contentId is not
                // passed.
                case group_invite:
                    // Fall through
                case group_membership_request_approved:
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.GROUP_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    break;
                // Community and group album pushes use the same screen and extras and differ only
                // in IS_COMMUNITY.
                case community_album_content_new:
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.ALBUM_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, true);
                    break;
                // IS_COMMUNITY is false here, the only difference from the community case above.
                case group_album_content_new:
                    intent.setComponent(new ComponentName(context,
                            ModuleUtils.ExplicitIntents.ALBUM_DETAIL_ACTIVITY));
                    intent.putExtra(ModuleUtils.IntentExtras.ID, contentId);
                    intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
                    intent.putExtra(ModuleUtils.IntentExtras.IS_COMMUNITY, false);
                    break;
                // This returns a separate intent, so it has neither the NEW_TASK flag nor the
                // community extra set above.
                case cavs_birthday:
                    // Open the push's URL directly
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(content.data.url));

                // Reached by PushTypes values that have no case above, which are reported and
                // produce no notification intent.
                default:
                    RavenUtils.reportError(new Exception("Received unhandled push type in PushUtils: "
                            + content.data.type), null);
                    return null;
            }

            // Only the cases that break reach this point, with a component already set.
            return intent;
        }

        // A null content, data or type yields null without any error report.
        return null;
    }

    /**
     * Return the login intent with the pending intent attached
     *
     * @param context Context used to make the intent
     * @param content The PushNotificationContent
     * @return The pending intent to login
     */
    public static Intent getLoginIntent(Context context, PushNotificationContent content)
    {
        // Each call to getIntent builds a new intent and repeats its logging and error reporting,
        // so this check and the extra below run that work twice.
        if (getIntent(context, content) != null // Make sure intent will be valid
                && ModuleUtils.isModuleLoaded(context, ModuleTypes.LOGIN))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The login module was confirmed present above, so the login component is expected to
            // resolve.
            intent.setComponent(new ComponentName(context, ModuleUtils.ExplicitIntents.LOGIN_ACTIVITY));
            // The login activity receives the push destination as a Parcelable and can start it
            // after sign-in.
            intent.putExtra(ModuleUtils.IntentExtras.PENDING_INTENT, getIntent(context, content));
            // NEW_TASK together with CLEAR_TASK clears the existing task, so login becomes its
            // root activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            return intent;
        }

        // Null when the push itself has no valid intent or the login module is absent.
        return null;
    }
}
