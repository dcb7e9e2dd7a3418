/*
 * Notification for likes on a comment under album content, built from JSON whose content_data key
 * Gson maps onto an AlbumContentLikeContentData. The title formats a localized string with the
 * bolded liker names, and the intent opens the album content detail screen. getContentData hands
 * the same object to GenericLikeNotification as its GenericLikeContentData. Both title and intent
 * return null when the data they need is missing.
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
 * Album Content Comment Like Notification
 */
public class AlbumContentCommentLikeNotification extends GenericLikeNotification {

    @SerializedName("content_data")
    public AlbumContentLikeContentData contentData;

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            return String.format(
                    context.getResources().getString(R.string.notification_album_content_comment_like),
                    StringUtils.wrapWithBoldTag(contentData.getLikeNames()));
        }
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.parentContent != null
                && contentData.parentContent.album != null) {

            // group_id stays -1 when the parent content has no group.
            int groupId = -1;
            if (contentData.parentContent.group != null) {
                groupId = contentData.parentContent.group.id;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AlbumContentDetailActivity"));

            // id is the parent content and parent_id is its album; is_community is true exactly
            // when the parent content has no author.
            intent.putExtra("id", contentData.parentContent.id);
            intent.putExtra("parent_id", contentData.parentContent.album.id);
            intent.putExtra("child_id", -2);
            intent.putExtra("group_id", groupId);
            intent.putExtra("is_community", contentData.parentContent.author == null);
            return intent;
        }
        return null;
    }

    @Override
    public GenericLikeContentData getContentData() {
        return contentData;
    }
}
