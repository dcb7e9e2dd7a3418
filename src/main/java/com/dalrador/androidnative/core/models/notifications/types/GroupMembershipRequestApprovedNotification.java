/*
 * Represents a notification that a group membership request was approved, reading everything from
 * its Gson-filled content_data payload. The overridden Notification methods derive the avatar, a
 * title built from the group name, and an Intent that opens either subscription selection or group
 * detail. Each returns null while contentData is absent, so callers must handle null.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.notifications.contentdata.GroupMembershipRequestApprovedContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class GroupMembershipRequestApprovedNotification extends Notification {

    /**
     * Gson fills this from the JSON key content_data and leaves it null when the key is missing,
     * which is the case every method below guards against.
     */
    @SerializedName("content_data")
    public GroupMembershipRequestApprovedContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData != null) {
            return contentData.getSmallAvatar();
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            // The group name goes through StringUtils.wrapWithBoldTag before String.format puts it
            // into the resource string.
            return String.format(context.getResources().getString(R.string.notification_group_membership_request_approved),
                    StringUtils.wrapWithBoldTag(contentData.getAssociatedGroupName()));
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        // No message body is supplied for this notification type.
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            // Each link of the chain is checked for null; if any link is null or isPaymentRequired
            // is false, the else branch opens group detail instead.
            if (contentData.associatedGroup != null && contentData.associatedGroup.membership != null && contentData.associatedGroup.membership.isPaymentRequired) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The activity is named by a string, so the compiler does not check that the class
                // exists; renaming it breaks this only at runtime.
                intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.SubscriptionSelectActivity"));
                intent.putExtra("data", Dalrador.mGson.toJson(contentData.associatedGroup));
                return intent;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity"));
                // In this branch associatedGroup may be null, and Gson then writes the JSON text
                // null as the data extra.
                intent.putExtra("data", Dalrador.mGson.toJson(contentData.associatedGroup));
                return intent;
            }
        }
        return null;
    }
}
