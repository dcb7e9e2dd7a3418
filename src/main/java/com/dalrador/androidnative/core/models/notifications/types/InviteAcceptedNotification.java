/*
 * Represents a notification that an invite was accepted. Unlike the other types here, its data
 * sits one level deeper in contentData.membership. Because of that, each method checks both levels
 * for null before building the avatar, a title with the member's display name, or an Intent to
 * that member's profile.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.notifications.contentdata.InviteAcceptedContentData;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class InviteAcceptedNotification extends Notification {

    /**
     * Gson fills this from content_data; the nested membership object can also be absent.
     */
    @SerializedName("content_data")
    public InviteAcceptedContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData != null && contentData.membership != null) {
            return contentData.membership.getSmallAvatar();
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null && contentData.membership != null) {
            // The display name goes through wrapWithBoldTag before it is formatted into the
            // resource string.
            return String.format(context.getResources().getString(R.string.notification_invite_accepted),
                    StringUtils.wrapWithBoldTag(contentData.membership.displayName));
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.membership != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.profile.activities.ProfileActivity"));
            // The profile screen receives only the membership id under the id extra, not a JSON
            // copy of the object.
            intent.putExtra("id", contentData.membership.id);
            return intent;
        }
        return null;
    }
}
