package com.dalrador.androidnative.core.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.PushNotificationContent;
import com.dalrador.androidnative.core.util.PushUtils;

/**
 * Receives a tapped push notification, with its payload as JSON under "data", and opens the screen
 * it links to. The screen is opened through the login screen, which restores the session first.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("data");
        if (json == null) {
            return;
        }
        PushNotificationContent content = Dalrador.mGson.fromJson(json, PushNotificationContent.class);
        if (content == null) {
            return;
        }

        Intent target = PushUtils.getLoginIntent(context, content);
        if (target == null) {
            target = PushUtils.getIntent(context, content);
        }
        if (target != null) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
        }
    }
}
