/*
 * Notification for likes on an album itself, with Gson mapping content_data to an
 * AlbumLikeContentData whose parent content is the album. The title bolds both the liker names and
 * the album name, and the intent opens the album detail screen. getContentData gives
 * GenericLikeNotification the same data for its like helpers.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.GenericLikeNotification;
import com.dalrador.androidnative.core.models.notifications.contentdata.AlbumLikeContentData;
import com.dalrador.androidnative.core.models.notifications.contentdata.GenericLikeContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Album Like Notification
 */
public class AlbumLikeNotification extends GenericLikeNotification {

    @SerializedName("content_data")
    public AlbumLikeContentData contentData;

    @Override
    public String getTitle(Context context) {
        if (contentData != null && contentData.parentContent != null) {
            return String.format(
                    context.getResources().getString(R.string.notification_album_like),
                    StringUtils.wrapWithBoldTag(contentData.getLikeNames()),
                    StringUtils.wrapWithBoldTag(contentData.parentContent.name));
        }
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // Only the parent content is required here, because the target is the album itself and no
        // album sub-field is read.
        if (contentData != null && contentData.parentContent != null) {
            int groupId = -1;
            if (contentData.parentContent.group != null) {
                groupId = contentData.parentContent.group.id;
            }

            // An album with no author is flagged as community; group_id stays -1 outside a group.
            boolean isCommunity = contentData.parentContent.author == null;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context,
                    "com.dalrador.androidnative.base.activities.AlbumDetailActivity"));

            intent.putExtra("id", contentData.parentContent.id);
            intent.putExtra("group_id", groupId);
            intent.putExtra("is_community", isCommunity);
            return intent;
        }
        return null;
    }

    @Override
    public GenericLikeContentData getContentData() {
        return contentData;
    }
}
