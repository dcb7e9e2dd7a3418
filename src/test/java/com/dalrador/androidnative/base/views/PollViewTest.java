/*
 * Exercises the poll screens against the stub server as a signed-in member. A vote placed on a
 * poll's detail screen raises its count, a second choice is refused with a toast, and a newly
 * opened list shows the count the server holds. A second test holds the server still, leaves the
 * list and tears it down, then waits until the list stops loading. A request that fails after the
 * screen is gone must therefore not throw.
 */
package com.dalrador.androidnative.base.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.Screens.find;
import static com.dalrador.androidnative.testing.Screens.tap;
import static com.dalrador.androidnative.testing.Screens.start;
import static com.dalrador.androidnative.testing.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import com.dalrador.androidnative.base.activities.PollDetailActivity;
import com.dalrador.androidnative.base.activities.PollsActivity;

@RunWith(RobolectricTestRunner.class)
public class PollViewTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * Returns the first view under the window's decor view that is a TextView whose text contains
    * the given text, ignoring case, or null; for example "The captain" matches a view reading
    * "Vote for the Captain".
    */
   private static View text(Activity activity, String text) {
      return find(activity.getWindow().getDecorView(),
            v -> v instanceof TextView && ((TextView) v).getText().toString().toLowerCase().contains(text.toLowerCase()));
   }

   @Test
   public void aVoteFromTheDetailScreenIsCountedByTheServer() throws Exception {
      final Activity polls = start(PollsActivity.class, PollsActivity.newIntent(context, -1, true));
      StubServer.waitFor(() -> text(polls, "The captain") != null);
      // The list shows a poll of four choices in short, so a tap opens its detail screen.
      tap(text(polls, "The captain"));
      Intent detailIntent = nextStarted(polls);
      assertEquals(PollDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

      final Activity detail = start(PollDetailActivity.class, detailIntent);
      assertNotNull(text(detail, "0 votes"));
      tap(text(detail, "The captain"));
      // The tap sends the vote, and the count changes only after the server answers, hence the
      // wait for "1 vote".
      StubServer.waitFor(() -> text(detail, "1 vote") != null);
      // A second choice is refused on the screen: one vote per member.
      tap(text(detail, "The goalkeeper"));
      assertEquals(detail.getString(R.string.poll_alert_already_voted), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

      // The count comes from the server: a list opened afterwards reads it too.
      final Activity again = start(PollsActivity.class, PollsActivity.newIntent(context, -1, true));
      StubServer.waitFor(() -> text(again, "1 vote") != null);
   }

   @Test
   public void aListLeftBeforeItsPollsFailToLoadDoesNotCrash() throws Exception {
      // The network stalls, so the list's request times out after the member has gone back.
      server.pause();
      try {
         ActivityController<PollsActivity> controller = Robolectric.buildActivity(PollsActivity.class,
               PollsActivity.newIntent(context, -1, true)).setup();
         // The list is taken from the live activity so its loading flag can still be read after
         // the activity is destroyed.
         final RecyclerLayout list = controller.get().findViewById(R.id.polls_recycler_layout);
         controller.get().onBackPressed();
         controller.pause().stop().destroy();
         // The test passes if this wait ends without an exception, once the failed request has
         // cleared the loading flag on the destroyed screen.
         StubServer.waitFor(() -> !list.isLoadingData());
      } finally {
         // The server is shared by the whole class, so it is resumed even when the test fails.
         server.resume();
      }
   }
}
