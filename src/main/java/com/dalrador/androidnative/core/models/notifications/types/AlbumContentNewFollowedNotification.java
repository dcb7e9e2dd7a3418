/*
 * Notification for a new post in an album the user follows, read from content_data as a Post whose
 * first media entry is cast to AlbumMedia. The title names the post author and the album, plus the
 * group when the post has one, and the intent opens the album detail screen for that album. Both
 * methods cast media[0] the same way. If the cast fails, the error is reported through RavenUtils
 * with the post serialized to JSON, and the method returns null. There is no message.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.AlbumMedia;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Album Content New Notification
 * New Posts of a followed album
 */
public class AlbumContentNewFollowedNotification extends Notification {

    @SerializedName("content_data")
    public Post contentData;

    @Override
    public String getAvatar() {
        if (contentData != null) {
            return contentData.getSmallAuthorAvatar();
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        // A null or empty media array skips the cast and returns null.
        if (contentData != null && contentData.media != null && contentData.media.length != 0) {
            try {
                AlbumMedia albumMedia = (AlbumMedia) contentData.media[0];

                // Posts without a group use the two-argument string; group posts use a
                // three-argument string that also bolds the group's display name.
                if (contentData.group == null) {
                    return String.format(
                            context.getResources().getString(R.string.notification_album_content_new_followed),
                            StringUtils.wrapWithBoldTag(contentData.getAuthorName()),
                            StringUtils.wrapWithBoldTag(albumMedia.name)
                    );
                } else {
                    return String.format(
                            context.getResources().getString(R.string.notification_group_album_content_new_followed),
                            StringUtils.wrapWithBoldTag(contentData.getAuthorName()),
                            StringUtils.wrapWithBoldTag(albumMedia.name),
                            StringUtils.wrapWithBoldTag(contentData.group.displayName)
                    );
                }
            } catch (ClassCastException e) {
                // The serialized post is attached to the report so it shows which media entry
                // failed the cast; execution then falls through to return null.
                HashMap<String, String> params = new HashMap<>();
                params.put("post", Dalrador.mGson.toJson(contentData));
                RavenUtils.reportError(new Exception("There was an error casting the media content as an AlbumMedia"), params);
            }
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.media != null && contentData.media.length != 0) {
            try {
                AlbumMedia albumMedia = (AlbumMedia) contentData.media[0];

                int groupId = -1;
                if (contentData.group != null) {
                    groupId = contentData.group.id;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.AlbumDetailActivity"));
                // id is the album's id taken from the media entry, not the post's id; group_id is
                // -1 for posts outside a group, and is_community is always false.
                intent.putExtra("id", albumMedia.id);

                intent.putExtra("group_id", groupId);
                intent.putExtra("is_community", false);
                return intent;
            } catch (ClassCastException e) {
                HashMap<String, String> params = new HashMap<>();
                params.put("post", Dalrador.mGson.toJson(contentData));
                RavenUtils.reportError(new Exception("There was an error casting the media content as an AlbumMedia"), params);
            }
        }
        return null;
    }
}
