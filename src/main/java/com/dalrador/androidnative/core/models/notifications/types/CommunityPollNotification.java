/*
 * Notification for a new community poll, with Gson mapping content_data to a Poll. The avatar and
 * title use community-wide values from Dalrador, and the message is the poll question. Each method
 * returns null when contentData is null.
 */
package com.dalrador.androidnative.core.models.notifications.types;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Community Poll Notification
 * New Polls of the Community
 */
public class CommunityPollNotification extends Notification {

    @SerializedName("content_data")
    public Poll contentData;

    @Override
    public String getAvatar() {
        if (contentData != null) {
            return Dalrador.getCommunityAvatar();
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null) {
            return contentData.question;
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            return String.format(
                    context.getResources().getString(R.string.notification_community_poll),
                    StringUtils.wrapWithBoldTag(Dalrador.getCommunityDisplayName()));
        }
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.base.activities.PollDetailActivity"));

            // Instead of an id, the whole poll is serialized back to JSON with the shared Gson
            // instance and put under the data extra, so the full object travels in the intent.
            intent.putExtra("data", Dalrador.mGson.toJson(contentData));
            return intent;
        }
        return null;
    }
}
