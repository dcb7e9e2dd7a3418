/*
 * Notification for likes on a piece of album content, with Gson mapping content_data to an
 * AlbumContentLikeContentData. The title combines the bolded liker names with the parent content's
 * type value. The intent opens the album content detail screen for that content and its album, and
 * getContentData exposes the same object to GenericLikeNotification.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.GenericLikeNotification;
import com.dalrador.androidnative.core.models.notifications.contentdata.AlbumContentLikeContentData;
import com.dalrador.androidnative.core.models.notifications.contentdata.GenericLikeContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Album Content Like Notification
 */
public class AlbumContentLikeNotification extends GenericLikeNotification {

    @SerializedName("content_data")
    public AlbumContentLikeContentData contentData;

    @Override
    public String getTitle(Context context) {
        // The type is inserted as stored rather than through a localized resource, and the title
        // is null when there is no parent content.
        if (contentData != null && contentData.parentContent != null) {
            return String.format(
                    context.getResources().getString(R.string.notification_album_content_like),
                    StringUtils.wrapWithBoldTag(contentData.getLikeNames()),
                    contentData.parentContent.type);
        }
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.parentContent != null
                && contentData.parentContent.album != null) {

            int groupId = -1;
            if (contentData.parentContent.group != null) {
                groupId = contentData.parentContent.group.id;
            }

            // No child_id extra is set here; is_community is true when the parent content has no
            // author, and group_id is -1 outside a group.
            boolean isCommunity = (contentData.parentContent.author == null);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AlbumContentDetailActivity"));

            intent.putExtra("id", contentData.parentContent.id);
            intent.putExtra("parent_id", contentData.parentContent.album.id);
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
