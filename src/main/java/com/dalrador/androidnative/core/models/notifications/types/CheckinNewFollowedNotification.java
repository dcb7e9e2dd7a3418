/*
 * Notification for a new check-in by a followed author, parsed from content_data into a
 * CheckinContentData. The title names the author and the location, and adds the group name when
 * the check-in belongs to a group. The intent opens the check-in detail screen, keyed by the
 * location. Avatar and title return null without contentData, and the message is always null.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.notifications.contentdata.CheckinContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Checkin Content New Notification
 * New check-in by a followed author
 */
public class CheckinNewFollowedNotification extends Notification {

    @SerializedName("content_data")
    public CheckinContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData != null) {
            return contentData.getSmallAuthorAvatar();
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            // The group branch uses a separate string resource with a third bolded argument from
            // getGroupName.
            if (contentData.group == null) {
                return String.format(
                        context.getResources().getString(R.string.notification_checkin_new_followed),
                        StringUtils.wrapWithBoldTag(contentData.getAuthorName()),
                        StringUtils.wrapWithBoldTag(contentData.getLocationName())
                );
            } else {
                return String.format(
                        context.getResources().getString(R.string.notification_group_checkin_new_followed),
                        StringUtils.wrapWithBoldTag(contentData.getAuthorName()),
                        StringUtils.wrapWithBoldTag(contentData.getLocationName()),
                        StringUtils.wrapWithBoldTag(contentData.getGroupName())
                );
            }
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        // NOTE: No message for this notification
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // The intent also needs a location, because the location's id, not a check-in id, is sent
        // as id.
        if (contentData != null && contentData.location != null) {
            // group_id is -1 for check-ins outside a group.
            int groupId = -1;
            if (contentData.group != null) {
                groupId = contentData.group.id;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.CheckinDetailActivity"));

            intent.putExtra("id", contentData.location.id);
            intent.putExtra("group_id", groupId);
            return intent;
        }
        return null;
    }
}
