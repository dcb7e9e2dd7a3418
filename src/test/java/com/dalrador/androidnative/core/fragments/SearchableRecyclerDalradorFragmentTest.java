/*
 * Tests the searchable paged list through GroupMembersActivity for group 41. The test waits for
 * the base list of exactly one row. It then types a query with no matches and expects an empty
 * adapter with the no-content view shown. Finally it clears the query and expects the one-row base
 * list to load again with the no-content view hidden.
 */
package com.dalrador.androidnative.core.fragments;

import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.base.modules.groups.activities.GroupMembersActivity;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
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

import static org.junit.Assert.assertEquals;

/**
 * The searchable paged list, as the group members screen hosts it in a GroupDirectoryFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchableRecyclerDalradorFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // With the choreographer paused, frames draw only as the Robolectric clock advances.
      ShadowChoreographer.setPaused(true);
   }

   private static int rows(RecyclerLayout layout) {
      return layout.getRecyclerView().getAdapter().getItemCount();
   }

   @Test
   public void searchingNarrowsTheListAndCancellingLoadsTheBaseListAgain() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      Group group = new Group();
      group.id = 41;
      GroupMembersActivity activity = Robolectric.buildActivity(GroupMembersActivity.class,
            GroupMembersActivity.newIntent(RuntimeEnvironment.getApplication(), group)).setup().get();
      final RecyclerLayout layout = activity.findViewById(R.id.group_directory_recycler_layout);
      // The check is for exactly one row, not just more than zero, so the later reload can be
      // compared with this same base count.
      StubServer.waitFor(() -> !layout.isLoadingData() && rows(layout) == 1);

      EditText search = activity.findViewById(R.id.custom_search_bar_edit_text);
      // A query with no matching members must leave the adapter empty and show the no-content
      // view.
      search.setText("xyz");
      StubServer.waitFor(() -> layout.getNoContentView().getVisibility() == View.VISIBLE);
      assertEquals(0, rows(layout));

      // Setting empty text acts as cancelling the search, which must reload the base list rather
      // than keep the empty result.
      search.setText("");
      StubServer.waitFor(() -> !layout.isLoadingData() && rows(layout) == 1);
      // After the reload, the no-content view must be GONE, not merely INVISIBLE.
      assertEquals(View.GONE, layout.getNoContentView().getVisibility());
   }
}
