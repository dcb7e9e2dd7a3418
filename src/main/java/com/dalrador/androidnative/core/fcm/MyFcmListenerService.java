/*
 * Turns incoming FCM data messages into system notifications and reacts to token refreshes.
 * onMessageReceived passes the data map to sendNotification, which parses the "custom" JSON into
 * PushNotificationContent and asks PushUtils for a target intent to decide whether the type is
 * handled. If it is handled, it posts a notification whose tap broadcasts the re-serialized
 * content to PushNotificationReceiver. onNewToken checks Play Services, then starts
 * RegistrationIntentService only when a membership and a community id are present.
 */
package com.dalrador.androidnative.core.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.enums.PushTypes;
import com.dalrador.androidnative.core.models.PushNotificationContent;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PushUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Request code handed to getErrorDialog when Play Services needs user action.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 0;
    /**
     * Used both by the builder and by the channel created on API 26 and up, so the two ids must
     * match for the notification to land in an existing channel.
     */
    private static final String CHANNEL_ID = "DalradorDefaultChannel";

    /**
     * Called when a notification is received.
     *
     * @param message the received message.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Only the data payload is read; any notification block in the message is not used here.
        Map<String, String> data = message.getData();
        sendNotification(data);
    }

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        // Logs the token read back from FirebaseInstanceId rather than the token argument.
        DLog.d("Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        // Check for play service!
        Activity activity = ContextUtils.findActivity(getBaseContext());
        // checkPlayServices accepts a null activity: it still returns its result but shows no
        // dialog. A false result means the new token is not sent on from here.
        if (checkPlayServices(activity)) {
            // Registration starts only when a membership exists and the community id is not -1.
            if (Dalrador.getMembership() != null && Dalrador.getCommunityId() != -1) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received push message.
     *
     * @param data payload of the received message.
     */
    private void sendNotification(final Map<String, String> data) {
        // A payload with no "custom" entry falls to the else branch, which reports it with the
        // alert text as metadata.
        if (data != null && data.get("custom") != null) {
            String customJson = data.get("custom");
            PushNotificationContent content = Dalrador.mGson.fromJson(customJson, PushNotificationContent.class);
            // A null result or a missing data section ends processing without a notification or a
            // report.
            if (content != null && content.data != null) {
                Intent targetIntent = PushUtils.getIntent(getApplicationContext(), content);
                // A null target intent marks the type as unhandled. favorite_upload_file and
                // group_file are dropped quietly, while every other type is reported through
                // RavenUtils before returning.
                if (targetIntent == null) {
                    // A null type becomes "" so the equals checks below cannot throw.
                    String type = content.data.type != null ? content.data.type : "";
                    if (!type.equals(PushTypes.favorite_upload_file.toString()) && !type.equals(PushTypes.group_file.toString())) {
                        RavenUtils.reportError(new Exception("Attempted to create pendingIntent for unhandled push type: " + type), null);
                    }
                    return;
                }
                // Random fallback, kept when content.data.id is not a valid int. For example,
                // "123" gives 123, while "abc" or null make parseInt throw NumberFormatException
                // and the random value stays.
                int notificationId = new Random().nextInt();
                try {
                    notificationId = Integer.parseInt(content.data.id);
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
                // A tap sends a broadcast to PushNotificationReceiver, with the whole content
                // re-serialized to JSON under "data". targetIntent itself is not launched.
                Intent activityIntent = new Intent();
                activityIntent.setClass(getApplicationContext(), PushNotificationReceiver.class);
                activityIntent.putExtra("data", Dalrador.mGson.toJson(content));

                // notificationId is the PendingIntent request code. With FLAG_UPDATE_CURRENT, two
                // pushes with the same id share one PendingIntent and the later extras replace the
                // earlier ones; different ids keep separate intents.
                PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // This one Random supplies the group key and the notify id, so each notification
                // gets its own group and is posted under a fresh id rather than notificationId.
                Random rand = new Random();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(content.data.title)
                        .setContentText(content.data.alert)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setAutoCancel(true)
                        .setGroup(String.valueOf(rand.nextInt()))
                        .setContentIntent(intent);

                // Vibration applies only when vibrate is exactly 1. Any other value clears the
                // pattern here, and for 1 DEFAULT_VIBRATE is added to the built notification's
                // defaults below.
                if (content.data.vibrate != 1) {
                    builder.setVibrate(null);
                }

                Notification notification = builder.build();

                if (content.data.vibrate == 1) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    // Notification channels exist only from API 26. Calling
                    // createNotificationChannel on every push with the same id updates the name
                    // and description instead of adding a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = getString(R.string.default_push_channel_name);
                        String channelDescription = getString(R.string.default_push_channel_description);
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription(channelDescription);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // A random id means later pushes do not replace earlier ones, unless two
                    // random values happen to collide.
                    notificationManager.notify(rand.nextInt(), notification);
                }
            }
        } else {
            HashMap<String, String> metadata = new HashMap<>();

            if (data != null) {
                metadata.put("alert", data.get("alert"));
            }

            RavenUtils.reportError(new Exception("Unable to retrieve contents of push notification"), metadata);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings. If
     * it is available then return true.
     */
    private boolean checkPlayServices(final Activity activity) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. Resolvable errors post the dialog to the
        // main looper, since dialogs must be shown on the main thread; unresolvable ones call
        // makeGooglePlayServicesAvailable directly.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (activity != null) {
                            apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                        }
                    }
                });
            } else {
                DLog.i("This device is not supported.");
                if (activity != null) {
                    apiAvailability.makeGooglePlayServicesAvailable(activity);
                }
            }
            return false;
        }
        return true;
    }
}
