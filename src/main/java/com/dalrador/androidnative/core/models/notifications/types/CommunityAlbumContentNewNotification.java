/*
 * Notification for new content in a community album, with Gson mapping content_data to an Album.
 * The avatar and the first title argument come from the community-wide values on Dalrador, not
 * from contentData. contentData supplies only the album name and id. The intent opens the album
 * detail screen, and there is no message.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Community Album Content Notification
 * New content in a community album
 */
public class CommunityAlbumContentNewNotification extends Notification {

    @SerializedName("content_data")
    public Album contentData;

    @Override
    public String getAvatar() {
        // The avatar is returned even when contentData is null.
        return Dalrador.getCommunityAvatar();
    }

    @Override
    public String getMessage(Context context) {
        // NOTE: No message for this notification
        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            return String.format(
                    context.getResources().getString(R.string.notification_community_album_content_new),
                    StringUtils.wrapWithBoldTag(Dalrador.getCommunityDisplayName()),
                    StringUtils.wrapWithBoldTag(contentData.name));
        }
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AlbumDetailActivity"));

            intent.putExtra("id", contentData.id);
            // is_community is stored as the string "true", and no group_id extra is set.
            intent.putExtra("is_community", String.valueOf(true));
            return intent;
        }
        return null;
    }
}
