/*
 * Drives the group detail screen when it is opened by a group id. A known id (41) must fill in the
 * name and description and lead, through the members row, to a members screen that lists the
 * signed-in member. An unknown id (999) must show the error string as a toast and leave the name
 * empty. Before each test the choreographer is paused and the member signed in against the shared
 * stub server.
 */
package com.dalrador.androidnative.base.modules.groups.activities;

import android.content.Intent;
import android.widget.TextView;


import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void aGroupOpenedByIdShowsItsDetailsAndItsMembers() throws Exception {
      // The way sign-in opens a community that redirects to a group.
      Intent intent = GroupDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 41);
      final GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
      final TextView name = activity.findViewById(R.id.group_detail_name_text);
      // Only the name is waited on; the description is read right after without its own wait, so
      // it must be set no later than the name.
      StubServer.waitFor(() -> "Supporters Club".contentEquals(name.getText()));
      TextView description = activity.findViewById(R.id.group_detail_description_text);
      assertEquals("The official supporters club. Match days, travel and meetups.", description.getText().toString());

      // The click only records the started intent; the members activity is then built by hand from
      // that intent, with whatever extras the detail screen put in it.
      activity.findViewById(R.id.group_detail_more_fragment_members_row).performClick();
      Intent next = shadowOf(activity).getNextStartedActivity();
      // Comparing the component's class name checks which screen the row opens, not how it is
      // shown.
      assertEquals(GroupMembersActivity.class.getName(), next.getComponent().getClassName());

      final GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, next).setup().get();
      StubServer.waitFor(() -> texts(members.getWindow().getDecorView()).contains("Sam Member"));
   }

   @Test
   public void anUnknownGroupShowsTheError() throws Exception {
      Intent intent = GroupDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 999);
      final GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
      final String expected = activity.getString(R.string.group_detail_error);
      // The error appears as a toast, so the latest toast text is compared with the screen's own
      // error string rather than a view.
      StubServer.waitFor(() -> expected.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
      // An empty name shows that no group was bound for the failing id.
      assertEquals("", ((TextView) activity.findViewById(R.id.group_detail_name_text)).getText().toString());
   }
}
