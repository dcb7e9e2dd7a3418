/*
 * Notification for an announcement, with Gson mapping content_data to an Announcement. The avatar
 * is the announcement author's small avatar, and the title formats the broadcast string with the
 * author's bolded display name. The message is the announcement title, and the intent opens the
 * announcement detail screen. Each method returns null when contentData is null.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class AnnouncementNotification extends Notification {

    @SerializedName("content_data")
    public Announcement contentData;

    @Override
    public String getAvatar() {
        if (contentData != null) {
            return contentData.getSmallAuthorAvatar();
        }
        return null;
    }

    /**
     * The announcement's title field becomes the notification message, not its title.
     */
    @Override
    public String getMessage(Context context) {
        if (contentData != null) {
            return contentData.title;
        }
        return null;
    }

    // Group and non-group announcements currently use the same title format
    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            if (contentData.group == null) {
                return String.format(
                        context.getResources().getString(R.string.notification_broadcast),
                        StringUtils.wrapWithBoldTag(contentData.getAuthorDisplayName()));
            } else {
                return String.format(
                        context.getResources().getString(R.string.notification_broadcast),
                        StringUtils.wrapWithBoldTag(contentData.getAuthorDisplayName()));
            }
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            // group_id is the announcement's group id, or -1 when it has no group; only id and
            // group_id are passed to the detail screen.
            int groupId = -1;
            if (contentData.group != null) {
                groupId = contentData.group.id;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AnnouncementDetailActivity"));
            intent.putExtra("id", contentData.id);
            intent.putExtra("group_id", groupId);
            return intent;
        }
        return null;
    }
}
