/*
 * Notification shown when a comment on album content mentions the user, with Gson filling
 * contentData from the content_data key. Avatar, title and message read straight from contentData:
 * the comment author's avatar, the author name and the preview text. getIntent first checks for
 * contentData, its parent content and the album, then builds an intent for the album content
 * detail screen.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.notifications.contentdata.AlbumContentCommentContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Album Content Comment Mentioned Notification
 */
public class AlbumContentCommentMentionedNotification extends Notification {

    @SerializedName("content_data")
    public AlbumContentCommentContentData contentData;

    @Override
    public String getAvatar() {
        return contentData.getSmallAuthorAvatar();
    }

    @Override
    public String getTitle(Context context) {
        return String.format(
                context.getResources().getString(R.string.notification_album_content_comment_mentioned),
                StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
    }

    @Override
    public String getMessage(Context context) {
        return contentData.getPreviewText();
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.parentContent != null
                && contentData.parentContent.album != null) {
            // group_id defaults to -1 when the parent content belongs to no group.
            int groupId = -1;
            if (contentData.parentContent.group != null) {
                groupId = contentData.parentContent.group.id;
            }

            // Content with no author is treated as community content.
            boolean isCommunity = (contentData.parentContent.author == null);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AlbumContentDetailActivity"));

            intent.putExtra("id", contentData.parentContent.id);
            intent.putExtra("parent_id", contentData.parentContent.album.id);
            // child_id carries the comment's own id, next to the parent content id and its album
            // id.
            intent.putExtra("child_id", contentData.id);
            intent.putExtra("group_id", groupId);
            intent.putExtra("is_community", isCommunity);
            return intent;
        }
        return null;
    }
}
