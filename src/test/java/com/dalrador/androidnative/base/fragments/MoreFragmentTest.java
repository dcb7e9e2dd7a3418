/*
 * Checks the navigation rows of the home screen's More tab and of the profile More screen. Each
 * row tap must start the expected activity. That activity is then built and set up from the
 * started intent, so a screen that fails while starting also fails the test. The forums row is
 * expected to be hidden.
 */
package com.dalrador.androidnative.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AlbumsActivity;
import com.dalrador.androidnative.base.activities.CheckinsActivity;
import com.dalrador.androidnative.base.activities.GroupsActivity;
import com.dalrador.androidnative.base.activities.LeaderboardsActivity;
import com.dalrador.androidnative.base.activities.MembershipAlbumsActivity;
import com.dalrador.androidnative.base.activities.MembershipPollsActivity;
import com.dalrador.androidnative.base.activities.MembershipTagsActivity;
import com.dalrador.androidnative.base.activities.PollsActivity;
import com.dalrador.androidnative.base.activities.TagsActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.profile.activities.ProfileMoreActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /** Taps the row and sets up the screen it starts, as the system would. */
   private static void opens(Activity from, int rowId, Class<? extends Activity> expected) {
      // getNextStartedActivity removes the intent it returns, so successive taps on one activity
      // each see only their own intent. If a tap starts nothing, next is null and the test fails
      // on getComponent.
      from.findViewById(rowId).performClick();
      Intent next = shadowOf(from).getNextStartedActivity();
      assertEquals(expected.getName(), next.getComponent().getClassName());
      // setup creates, starts and resumes the target screen with the real intent's extras.
      Robolectric.buildActivity(expected, next).setup();
   }

   @Test
   public void eachMoreRowOpensItsScreen() throws Exception {
      Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup().get();
      // Tapping the last bottom-navigation item selects the tab that holds the More rows. The row
      // ids below are then looked up on the whole home activity.
      ViewGroup tabs = home.findViewById(com.dalrador.androidnative.home.R.id.home_bottom_navigation);
      tabs.getChildAt(tabs.getChildCount() - 1).performClick();

      // All rows are tapped on the same home instance, since opens never finishes the starting
      // activity.
      opens(home, R.id.more_albums_row, AlbumsActivity.class);
      opens(home, R.id.more_checkins_row, CheckinsActivity.class);
      opens(home, R.id.more_community_polls_row, PollsActivity.class);
      opens(home, R.id.more_groups_row, GroupsActivity.class);
      opens(home, R.id.more_leaderboards_row, LeaderboardsActivity.class);
      opens(home, R.id.more_tags_row, TagsActivity.class);
      // The forums row is not tapped; it only has to be GONE.
      assertEquals(View.GONE, home.findViewById(R.id.more_forums_row).getVisibility());
   }

   @Test
   public void eachProfileMoreRowOpensTheMembersOwnList() throws Exception {
      // The profile More screen is opened for the signed-in member's own membership id.
      Activity more = Robolectric.buildActivity(ProfileMoreActivity.class,
            ProfileMoreActivity.newIntent(context, Dalrador.getMembershipId())).setup().get();

      opens(more, R.id.profile_more_polls_row, MembershipPollsActivity.class);
      opens(more, R.id.profile_more_albums_row, MembershipAlbumsActivity.class);
      opens(more, R.id.profile_more_tags_row, MembershipTagsActivity.class);
   }
}
