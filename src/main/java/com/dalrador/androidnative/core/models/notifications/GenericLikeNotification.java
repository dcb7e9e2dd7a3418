package com.dalrador.androidnative.core.models.notifications;

import android.content.Context;

import com.dalrador.androidnative.core.models.notifications.contentdata.GenericLikeContentData;

/**
 * Base of the like notifications. The avatar is the first liker's, and likes carry no message.
 */
public abstract class GenericLikeNotification extends Notification {

    public abstract GenericLikeContentData getContentData();

    @Override
    public String getAvatar() {
        if (getContentData() != null) {
            return getContentData().getSmallAuthorAvatar();
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
