/*
 * Represents a notification that someone asked to join a group. The title formats the requester's
 * name and the group name into a resource string, and the Intent opens group detail with the group
 * passed as JSON. Every method returns null when contentData is missing.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.notifications.contentdata.GroupMembershipRequestNewContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class GroupMembershipRequestNewNotification extends Notification {

    /**
     * Gson fills this from content_data and leaves it null when the key is absent.
     */
    @SerializedName("content_data")
    public GroupMembershipRequestNewContentData contentData;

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
            // The argument order matters: the author name fills the first format placeholder and
            // the group name fills the second, each after going through wrapWithBoldTag.
            return String.format(context.getResources().getString(R.string.notification_group_membership_request_new),
                    StringUtils.wrapWithBoldTag(contentData.getAuthorName()),
                    StringUtils.wrapWithBoldTag(contentData.getAssociatedGroupName()));
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        // This notification type supplies no message body.
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity"));
            // The group is serialized with the shared Gson instance under the data extra; it is
            // not checked here, so a null group is sent as the JSON text null.
            intent.putExtra("data", Dalrador.mGson.toJson(contentData.associatedGroup));
            return intent;
        }
        return null;
    }
}
