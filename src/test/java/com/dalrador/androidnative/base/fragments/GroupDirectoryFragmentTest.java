/*
 * Checks the group members directory reached from a group's detail screen. The members row must
 * start GroupMembersActivity, which is then built from that intent. That screen loads members from
 * the stub server and filters them as text is typed into its search bar. The second test types a
 * new term while an earlier search may still be unanswered, and requires the results for the
 * latest term to be shown.
 */
package com.dalrador.androidnative.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity;
import com.dalrador.androidnative.base.modules.groups.activities.GroupMembersActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static com.dalrador.androidnative.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupDirectoryFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * Looks for a TextView, other than an EditText, whose text contains the given string, and gives
    * null when there is none. EditTexts are left out so the typed search term itself never counts
    * as a match.
    */
   private static View text(Activity activity, String text) {
      return find(activity.getWindow().getDecorView(),
            v -> v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().contains(text));
   }

   @Test
   public void theGroupsMoreMembersRowListsItsMembersAndSearchesThem() throws Exception {
      // The group as the groups list hands it on.
      Group group = Dalrador.mGson.fromJson("{\"id\":41,\"type\":\"G\",\"display_name\":\"Supporters Club\",\"is_public\":true}", Group.class);
      // Only the id, type, display name and is_public are set on the group; Gson leaves every
      // other field as the model builds it.
      Activity detail = Robolectric.buildActivity(GroupDetailActivity.class, GroupDetailActivity.newIntent(context, group)).setup().get();
      // The members row exists only after the detail screen has loaded, so the test waits for it
      // before clicking.
      StubServer.waitFor(() -> find(detail.getWindow().getDecorView(), v -> v.getId() == R.id.group_detail_more_fragment_members_row) != null);
      detail.findViewById(R.id.group_detail_more_fragment_members_row).performClick();
      Intent next = shadowOf(detail).getNextStartedActivity();
      assertEquals(GroupMembersActivity.class.getName(), next.getComponent().getClassName());

      // Building from the started intent gives the members screen the same extras a real launch
      // would.
      final Activity members = Robolectric.buildActivity(GroupMembersActivity.class, next).setup().get();
      StubServer.waitFor(() -> text(members, "Sam Member") != null);
      // The text field is searched for within the search bar view.
      EditText search = (EditText) find(members.findViewById(R.id.group_directory_search_bar), v -> v instanceof EditText);
      search.setText("Alex");
      // "Alex" must filter Sam Member out and "Sam" must bring him back, so filtering is checked
      // in both directions.
      StubServer.waitFor(() -> text(members, "Sam Member") == null);
      search.setText("Sam");
      StubServer.waitFor(() -> text(members, "Sam Member") != null);
   }

   @Test
   public void aSearchTypedWhileAnEarlierOneIsAnsweredStillShowsItsResults() throws Exception {
      Group group = Dalrador.mGson.fromJson("{\"id\":41,\"type\":\"G\",\"display_name\":\"Supporters Club\",\"is_public\":true}", Group.class);
      Activity detail = Robolectric.buildActivity(GroupDetailActivity.class, GroupDetailActivity.newIntent(context, group)).setup().get();
      StubServer.waitFor(() -> find(detail.getWindow().getDecorView(), v -> v.getId() == R.id.group_detail_more_fragment_members_row) != null);
      detail.findViewById(R.id.group_detail_more_fragment_members_row).performClick();
      final Activity members = Robolectric.buildActivity(GroupMembersActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
      StubServer.waitFor(() -> text(members, "Sam Member") != null);

      EditText search = (EditText) find(members.findViewById(R.id.group_directory_search_bar), v -> v instanceof EditText);
      search.setText("Alex");
      // The search for "Alex" goes out, and "Sam" is typed before its answer arrives.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      search.setText("Sam");
      // Passes only if the answer for "Sam" is the one left on screen. A late answer for "Alex"
      // shown last would keep Sam Member hidden.
      StubServer.waitFor(() -> text(members, "Sam Member") != null);
   }
}
