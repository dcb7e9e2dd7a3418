package com.dalrador.androidnative.core.models.notifications;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the notification list items. type is the raw NotificationTypes name; each subclass reads
 * its own content_data and builds the avatar, title, message and the intent opened on click.
 */
public abstract class Notification {

    public String type;

    /**
     * Seconds, as TimestampUtils.getRelativeTimestamp expects.
     */
    public long timestamp;

    @SerializedName("is_read")
    public boolean isRead;

    public abstract String getAvatar();

    public abstract String getTitle(Context context);

    public abstract String getMessage(Context context);

    /**
     * Null when the notification has nothing to open.
     */
    public abstract Intent getIntent(Context context);
}
