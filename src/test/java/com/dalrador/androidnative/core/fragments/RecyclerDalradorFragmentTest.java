/*
 * Tests the paged list base through the event invite screen, with a member signed in against the
 * stub server. openInvites builds EventInviteCreateActivity for event 101. Each test first waits
 * until the RecyclerLayout has stopped loading and shows rows, then reads adapter counts and the
 * visibility of the no-content view.
 */
package com.dalrador.androidnative.core.fragments;

import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.events.activities.EventInviteCreateActivity;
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
import static org.junit.Assert.assertTrue;

/**
 * The paged list base, as the event invite screen hosts it in a MemberActionRowFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerDalradorFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // With the choreographer paused, frame callbacks run only when the Robolectric clock
      // advances, so layout and drawing follow the waits below.
      ShadowChoreographer.setPaused(true);
   }

   private static EventInviteCreateActivity openInvites() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      Event event = new Event();
      event.id = 101;
      return Robolectric.buildActivity(EventInviteCreateActivity.class,
            EventInviteCreateActivity.newIntent(RuntimeEnvironment.getApplication(), null, event)).setup().get();
   }

   /**
    * Counts adapter items, including header rows, not only member rows.
    */
   private static int rows(RecyclerLayout layout) {
      return layout.getRecyclerView().getAdapter().getItemCount();
   }

   @Test
   public void theFirstPageOfMembersIsLoadedFromTheServer() throws Exception {
      EventInviteCreateActivity activity = openInvites();
      final RecyclerLayout layout = activity.findViewById(R.id.member_search_action_recycler_layout);
      // Waiting for both loading to end and rows to exist ensures the first page has been bound
      // before the count is checked.
      StubServer.waitFor(() -> !layout.isLoadingData() && rows(layout) > 0);
      // The "Suggested" header, then at least the seeded member and the three explore members.
      assertTrue(rows(layout) >= 5);
      assertEquals(View.GONE, layout.getNoContentView().getVisibility());
   }

   @Test
   public void aSearchWithNoMatchesShowsTheNoContentView() throws Exception {
      EventInviteCreateActivity activity = openInvites();
      final RecyclerLayout layout = activity.findViewById(R.id.member_search_action_recycler_layout);
      StubServer.waitFor(() -> !layout.isLoadingData() && rows(layout) > 0);

      ((EditText) activity.findViewById(R.id.search_view_edit_text)).setText("Nobody By This Name");
      StubServer.waitFor(() -> layout.getNoContentView().getVisibility() == View.VISIBLE);
      assertEquals(0, rows(layout));
   }
}
