/*
 * Notification for a new comment on album content, parsed by Gson from content_data into an
 * AlbumContentContentData. The title names the comment author and adds a content type word chosen
 * from the parent content's type. The message is the comment preview, and the intent opens the
 * album content detail screen for the comment.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.notifications.contentdata.AlbumContentContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Album Content Comment New Notification
 */
public class AlbumContentCommentNewNotification extends Notification {

    @SerializedName("content_data")
    public AlbumContentContentData contentData;

    @Override
    public String getAvatar() {
        return contentData.getSmallAuthorAvatar();
    }

    @Override
    public String getTitle(Context context) {
        // The type word defaults to the photo string and switches to the video string only when
        // the parent content's type equals "video"; any other type, or no parent content, keeps
        // photo.
        String type = context.getResources().getString(R.string.content_type_photo);
        if (contentData.parentContent != null && contentData.parentContent.type.equals("video")) {
            type = context.getResources().getString(R.string.content_type_video);
        }

        return String.format(
                context.getResources().getString(R.string.notification_album_content_comment_new),
                StringUtils.wrapWithBoldTag(contentData.getAuthorName()),
                type);
    }

    @Override
    public String getMessage(Context context) {
        return contentData.getPreviewText();
    }

    @Override
    public Intent getIntent(Context context) {
        // No intent is built unless both the parent content and its album are present; group_id
        // falls back to -1 without a group, and no is_community extra is added.
        if (contentData.parentContent != null
                && contentData.parentContent.album != null) {
            int groupId = -1;
            if (contentData.parentContent.group != null) {
                groupId = contentData.parentContent.group.id;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AlbumContentDetailActivity"));

            intent.putExtra("id", contentData.parentContent.id);
            intent.putExtra("parent_id", contentData.parentContent.album.id);
            intent.putExtra("child_id", contentData.id);
            intent.putExtra("group_id", groupId);
            return intent;
        }
        return null;
    }
}
