/*
 * Walks one path from the community events list to the invite screen: open the list, tap an event
 * row, open its details, choose invite from the toolbar menu, invite a member, then wait until
 * that member's action button reads the invited title. Lists are read through row(), which forces
 * a layout pass and finds a child by its text.
 */
package com.dalrador.androidnative.events.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.testing.StubServer;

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
public class EventInviteCreateActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Test
   public void theHostInvitesAMemberFromTheEventsMenu() throws Exception {
      // Frames run as they are posted, so the details menu exists before the event arrives.
      ShadowChoreographer.setPaused(false);
      StubServer.signIn("member@example.com", "password123");
      final EventsActivity list = Robolectric.buildActivity(EventsActivity.class,
            EventsActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
      final RecyclerView events = ((RecyclerLayout) list.getSupportFragmentManager().findFragmentById(R.id.events_fragment).getView()).getRecyclerView();
      // The row is looked up again after the wait because row() lays the list out anew and its
      // children can be rebound between calls.
      StubServer.waitFor(() -> row(events, R.id.event_view_title, "Season Opener Meetup") != null);
      row(events, R.id.event_view_title, "Season Opener Meetup").performClick();
      // Details are built from the intent the list row recorded, not launched by the framework.
      final EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
            shadowOf(list).getNextStartedActivity()).setup().get();
      final TextView title = details.findViewById(R.id.event_details_title);
      // Waiting for the title means the event is loaded before the invite item is clicked.
      StubServer.waitFor(() -> "Season Opener Meetup".equals(title.getText().toString()));

      shadowOf(details).clickMenuItem(R.id.menu_event_details_activity_invite_menu_item);
      Intent intent = shadowOf(details).getNextStartedActivity();
      assertEquals(EventInviteCreateActivity.class.getName(), intent.getComponent().getClassName());
      final EventInviteCreateActivity invite = Robolectric.buildActivity(EventInviteCreateActivity.class, intent).setup().get();
      // The recycler layout is checked for null first, because members() casts and reads it and
      // would throw before the screen has built it.
      StubServer.waitFor(() -> invite.findViewById(R.id.member_search_action_recycler_layout) != null
            && row(members(invite), R.id.directory_row_view_display_name, "Kim Hale") != null);

      // Read before the click so the wait compares against the resource text.
      final String invited = invite.getString(R.string.directory_row_view__invited_button_title);
      // The click goes to the action button inside Kim Hale's row, not to the row itself.
      row(members(invite), R.id.directory_row_view_display_name, "Kim Hale").findViewById(R.id.directory_row_view_action_button).performClick();
      // The row is found afresh on each check, since rebinding can replace the view.
      StubServer.waitFor(() -> invited.equals(((TextView) row(members(invite), R.id.directory_row_view_display_name, "Kim Hale")
            .findViewById(R.id.directory_row_view_action_button)).getText().toString()));
   }

   private static RecyclerView members(EventInviteCreateActivity invite) {
      return ((RecyclerLayout) invite.findViewById(R.id.member_search_action_recycler_layout)).getRecyclerView();
   }

   /**
    * Returns the first child whose view with textId matches the text exactly, or null; the 1080 by
    * 8000 layout binds as many rows as fit before searching.
    */
   private static View row(RecyclerView list, int textId, String text) {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 8000);
      for (int i = 0; i < list.getChildCount(); i++) {
         TextView view = list.getChildAt(i).findViewById(textId);
         if (view != null && text.equals(view.getText().toString())) {
            return list.getChildAt(i);
         }
      }
      return null;
   }
}
