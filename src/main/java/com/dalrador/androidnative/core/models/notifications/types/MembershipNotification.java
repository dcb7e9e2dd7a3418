/*
 * Represents a new-follower notification whose content_data is deserialized straight into a
 * Membership rather than a dedicated content-data class. The avatar, title and profile Intent all
 * come from that one object. Each method returns null when it is missing.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class MembershipNotification extends Notification {

    /**
     * Gson maps content_data directly onto Membership, so the payload's fields must match
     * Membership's serialized names.
     */
    @SerializedName("content_data")
    public Membership contentData;

    @Override
    public String getAvatar() {
        if (contentData != null) {
            return contentData.getSmallAvatar();
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            // This uses the notification_follower_new resource with the bold-wrapped display name
            // as its only argument.
            return String.format(context.getResources().getString(R.string.notification_follower_new),
                    StringUtils.wrapWithBoldTag(contentData.displayName));
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.profile.activities.ProfileActivity"));
            // The membership id is passed under the id extra to open that member's profile.
            intent.putExtra("id", contentData.id);
            return intent;
        }
        return null;
    }
}
