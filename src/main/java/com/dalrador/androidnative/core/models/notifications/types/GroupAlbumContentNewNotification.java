/*
 * Notification for new content in a group album, with Gson mapping content_data to an Album.
 * Avatar, title and intent all require both the album and its group. The avatar is the group's
 * small avatar, the title bolds the group display name and the album name, and the intent opens
 * the album detail screen. There is no message.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Group Album Content Notification
 * New content in a group album
 */
public class GroupAlbumContentNewNotification extends Notification {

    @SerializedName("content_data")
    public Album contentData;

    @Override
    public String getAvatar() {
        if (contentData != null && contentData.group != null) {
            return contentData.group.getSmallAvatar();
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null && contentData.group != null) {
            return String.format(
                    context.getResources().getString(R.string.notification_group_album_content_new),
                    StringUtils.wrapWithBoldTag(contentData.group.displayName),
                    StringUtils.wrapWithBoldTag(contentData.name));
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
        if (contentData != null && contentData.group != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AlbumDetailActivity"));

            intent.putExtra("id", contentData.id);
            // group_id is always the album's group id here, since a null group already returned
            // null above; is_community is the string "false".
            intent.putExtra("group_id", contentData.group.id);
            intent.putExtra("is_community", String.valueOf(false));
            return intent;
        }
        return null;
    }
}
