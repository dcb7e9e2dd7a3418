/*
 * Checks how MyFcmListenerService handles pushes, using Robolectric. Each message goes to a newly
 * built service as a RemoteMessage made from a plain data map. The test then reads what was posted
 * from the shadow notification manager. Payload fields travel as JSON under the "custom" key. The
 * first test follows a posted notification's content intent through PushNotificationReceiver to
 * the login screen and the profile intent it carries. The StubServer class rule is shared by all
 * three tests in the class.
 */
package com.dalrador.androidnative.core.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.testing.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * Gets the shadow through the application context, so it sees notifications posted by any
    * service built during the test.
    */
   private static ShadowNotificationManager notifications() {
      Context app = RuntimeEnvironment.getApplication();
      return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
   }

   /**
    * Builds and creates a fresh service for each message, then calls onMessageReceived directly
    * instead of going through Firebase delivery.
    */
   private static void receive(Map<String, String> data) {
      MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
      service.onMessageReceived(new RemoteMessage(data));
   }

   /**
    * Wraps a JSON string as the only "custom" entry of a data map, which is the form the service
    * reads its payload from.
    */
   private static Map<String, String> custom(String json) {
      Map<String, String> data = new HashMap<>();
      data.put("custom", json);
      return data;
   }

   @Test
   public void aFollowerPushShowsANotificationThatOpensTheProfileThroughLogin() {
      // The id is sent as the string "21" but is checked later as the int 21 on the profile
      // intent, so the handling path must parse it.
      receive(custom("{\"data\":{\"type\":\"follower_new\",\"id\":\"21\",\"title\":\"New follower\","
            + "\"alert\":\"Alex Rivers is following you\",\"vibrate\":1}}"));

      assertEquals(1, notifications().size());
      Notification notification = notifications().getAllNotifications().get(0);
      assertEquals("New follower", shadowOf(notification).getContentTitle().toString());
      assertEquals("Alex Rivers is following you", shadowOf(notification).getContentText().toString());

      // Tapping delivers the payload to PushNotificationReceiver, which opens the screen through login.
      Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
      // Only the intent saved in the PendingIntent is read; the PendingIntent is never sent, so
      // the receiver is called by hand below.
      assertEquals(PushNotificationReceiver.class.getName(), tapped.getComponent().getClassName());
      Context app = RuntimeEnvironment.getApplication();
      new PushNotificationReceiver().onReceive(app, tapped);
      // getNextStartedActivity removes the start it returns, so a second call would not return
      // this login intent again.
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(ModuleUtils.ExplicitIntents.LOGIN_ACTIVITY, started.getComponent().getClassName());
      // The profile intent is carried inside the login intent as a Parcelable extra under
      // PENDING_INTENT. The default of -1 makes a missing id fail the check for 21.
      Intent target = started.getParcelableExtra(ModuleUtils.IntentExtras.PENDING_INTENT);
      assertEquals(ModuleUtils.ExplicitIntents.PROFILE_ACTIVITY, target.getComponent().getClassName());
      assertEquals(21, target.getIntExtra(ModuleUtils.IntentExtras.ID, -1));
   }

   @Test
   public void pushesWithoutAScreenToOpenShowNothing() {
      // No "custom" payload, a type the app does not know, and a type it knowingly leaves unhandled.
      Map<String, String> alertOnly = new HashMap<>();
      alertOnly.put("alert", "Hello");
      receive(alertOnly);
      // A type the app does not know, followed by one it knows but does not handle; both carry
      // every field a shown push has.
      receive(custom("{\"data\":{\"type\":\"no_such_type\",\"id\":\"1\",\"title\":\"t\",\"alert\":\"a\"}}"));
      receive(custom("{\"data\":{\"type\":\"group_file\",\"id\":\"1\",\"title\":\"t\",\"alert\":\"a\"}}"));

      // The count is read once after all three receives, so it shows that none of them posted, but
      // not which one would have.
      assertEquals(0, notifications().size());
   }

   @Test
   public void aNewTokenWithoutPlayServicesDoesNotCrash() {
      MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
      // The test passes as long as neither this call nor the main-looper work it queues throws.
      service.onNewToken("new-token");
      // Idling the main looper runs any tasks the token handler posted, so a crash in them happens
      // inside the test.
      shadowOf(Looper.getMainLooper()).idle();
   }
}
