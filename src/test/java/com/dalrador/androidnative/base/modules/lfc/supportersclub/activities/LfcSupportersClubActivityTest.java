/*
 * Exercises the supporters club screen, opened either with a Group built from JSON (id 41) or with
 * a bare group id (42). It checks the title, the announcement cards and one card's date, the
 * locations and members tabs, that the tabs still work after the activity is recreated, and that a
 * load still pending when the activity is destroyed causes no failure. Texts are gathered from the
 * decor view with ViewTexts.texts, and each check is handed to StubServer.waitFor. The stub server
 * is shared by the whole class, and signIn runs before every test.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.activities;

import android.text.format.DateUtils;
import android.view.View;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.testing.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.ViewTexts.texts;

@RunWith(RobolectricTestRunner.class)
public class LfcSupportersClubActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void theClubShowsItsAnnouncementsLocationsAndMembers() throws Exception {
      final LfcSupportersClubActivity activity = open();
      final View root = activity.getWindow().getDecorView();

      // The group details name the screen; the activity tab shows the club's announcements.
      StubServer.waitFor(() -> "Supporters Club".contentEquals(activity.getTitle()));
      // Both announcement titles must show together before the date check below.
      StubServer.waitFor(() -> texts(root).contains("Away tickets on sale") && texts(root).contains("Annual meeting"));
      // "Annual meeting" was posted 26 hours ago, so its card carries yesterday's date, not today's.
      final String yesterday = DateUtils.formatDateTime(activity, System.currentTimeMillis() - 26 * 3600 * 1000L,
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
      // anyMatch with contains is used because the card's text can hold more than the date alone.
      StubServer.waitFor(() -> texts(root).stream().anyMatch(text -> text.contains(yesterday)));

      TabLayout tabs = activity.findViewById(R.id.supporters_club_main_fragment_tab_layout);
      // Tabs are chosen by position: 1 shows the locations and 2 the members, as the texts awaited
      // after each selection show.
      tabs.getTabAt(1).select();
      StubServer.waitFor(() -> texts(root).contains("Stadium Bar") && texts(root).contains("12 High Street, Springfield"));

      tabs.getTabAt(2).select();
      StubServer.waitFor(() -> texts(root).contains("Sam Member"));
   }

   private static LfcSupportersClubActivity open() {
      // Only id and display_name are set; the Gson-built Group is what this newIntent overload
      // takes.
      Group group = Dalrador.mGson.fromJson("{\"id\": 41, \"display_name\": \"Supporters Club\"}", Group.class);
      return Robolectric.buildActivity(LfcSupportersClubActivity.class,
            LfcSupportersClubActivity.newIntent(RuntimeEnvironment.getApplication(), group)).setup().get();
   }

   @Test
   public void theClubOpenedByIdShowsThatGroup() throws Exception {
      // This overload takes only the id, so the title must come from the group loaded for 42.
      final LfcSupportersClubActivity activity = Robolectric.buildActivity(LfcSupportersClubActivity.class,
            LfcSupportersClubActivity.newIntent(RuntimeEnvironment.getApplication(), 42)).setup().get();
      StubServer.waitFor(() -> "Volunteers".contentEquals(activity.getTitle()));
   }

   @Test
   public void aTurnedScreenStillShowsTheClubsTabs() throws Exception {
      Group group = Dalrador.mGson.fromJson("{\"id\": 41, \"display_name\": \"Supporters Club\"}", Group.class);
      ActivityController<LfcSupportersClubActivity> controller = Robolectric.buildActivity(LfcSupportersClubActivity.class,
            LfcSupportersClubActivity.newIntent(RuntimeEnvironment.getApplication(), group)).setup();
      // The turned screen's window attaches only once frames run.
      ShadowChoreographer.setPaused(false);
      // A waitFor whose condition already holds, run while frames are allowed, lets the pending
      // frame work happen before the activity is recreated.
      StubServer.waitFor(() -> true);
      final LfcSupportersClubActivity activity = controller.recreate().get();
      // Frames are paused again so the rest of the test runs under the same conditions as the
      // others.
      ShadowChoreographer.setPaused(true);
      // The root is taken from the recreated activity, so the checks below look at the new
      // instance's views.
      final View root = activity.getWindow().getDecorView();
      StubServer.waitFor(() -> texts(root).contains("Away tickets on sale"));

      ((TabLayout) activity.findViewById(R.id.supporters_club_main_fragment_tab_layout)).getTabAt(2).select();
      StubServer.waitFor(() -> texts(root).contains("Sam Member"));
   }

   @Test
   public void aGroupThatFailsToLoadAfterTheScreenClosedIsLeftAlone() throws Exception {
      // Holding the server keeps the load for id 999 unanswered while the activity goes through
      // pause, stop and destroy.
      server.pause();
      try {
         Robolectric.buildActivity(LfcSupportersClubActivity.class,
               LfcSupportersClubActivity.newIntent(RuntimeEnvironment.getApplication(), 999)).setup().pause().stop().destroy();
      } finally {
         // Resuming in finally stops the class-wide server from staying paused for later tests if
         // a lifecycle call throws.
         server.resume();
      }
      // The two-second wait gives the held response time to arrive after the screen is gone; the
      // test passes as long as nothing fails in that time.
      final long later = System.currentTimeMillis() + 2000;
      StubServer.waitFor(() -> System.currentTimeMillis() > later);
   }
}
