/*
 * Checks that an announcement notification on the home screen's notifications tab opens
 * AnnouncementDetailActivity. The detail screen, started from that intent, must then load the
 * announcement's full message from the stub server.
 */
package com.dalrador.androidnative.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.Screens.text;
import static com.dalrador.androidnative.testing.Screens.tap;
import static com.dalrador.androidnative.testing.Screens.start;
import static com.dalrador.androidnative.testing.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import com.dalrador.androidnative.base.activities.AnnouncementDetailActivity;
import com.dalrador.androidnative.home.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void anAnnouncementNotificationOpensTheAnnouncement() throws Exception {
      final Activity home = start(HomeActivity.class, new Intent(context, HomeActivity.class));
      ViewGroup tabs = home.findViewById(com.dalrador.androidnative.home.R.id.home_bottom_navigation);
      // Child index 2 of the bottom navigation is the tab whose list shows the notification, so a
      // change in tab order breaks this index.
      tabs.getChildAt(2).performClick();
      // The notification text arrives asynchronously, so the test waits for it before tapping.
      StubServer.waitFor(() -> text(home, "Season tickets") != null);
      tap(text(home, "Season tickets"));
      Intent open = nextStarted(home);
      assertEquals(AnnouncementDetailActivity.class.getName(), open.getComponent().getClassName());

      // Starting the detail screen from the captured intent makes it read the same extras that the
      // notification tap supplied.
      final Activity detail = start(AnnouncementDetailActivity.class, open);
      StubServer.waitFor(() -> text(detail, "Season tickets for next year are now on sale.") != null);
   }
}
