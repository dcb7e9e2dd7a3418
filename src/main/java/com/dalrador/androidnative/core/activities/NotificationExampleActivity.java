/*
 * Posts one sample notification each time the button is pressed. The click handler calls
 * postExampleNotification, which on Android O and later first registers the channel the
 * notification must name, then builds the notification with the app's title, text, icon and
 * primary color and hands it to the NotificationManager.
 */
package com.dalrador.androidnative.core.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.dalrador.androidnative.core.R;

/**
 * Part of the component gallery: posts an example notification the way push notifications are
 * shown, so its look can be checked.
 */
public class NotificationExampleActivity extends BaseDalradorActivity {

    private static final String CHANNEL_ID = "DalradorDefaultChannel";
    private static final int EXAMPLE_NOTIFICATION_ID = 1;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, NotificationExampleActivity.class);
        // This flag lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_example);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_notification_example_activity));

        findViewById(R.id.notification_example_post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postExampleNotification();
            }
        });
    }

    private void postExampleNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the system notification service nothing is posted.
        if (notificationManager == null) {
            return;
        }
        // Channels exist only from API 26; creating one whose id already exists reuses that
        // channel, so repeating it on each press adds no new channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.default_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.default_push_channel_description));
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_example_title))
                .setContentText(getString(R.string.notification_example_message))
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true);
        // The fixed id means each press replaces the earlier example notification instead of
        // adding another, and auto-cancel removes it once tapped.
        notificationManager.notify(EXAMPLE_NOTIFICATION_ID, builder.build());
    }
}
