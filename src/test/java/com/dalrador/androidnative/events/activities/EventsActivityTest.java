/*
 * Checks that the community events list opened from the drawer shows exactly the four expected
 * events in the expected order, reading titles after forcing a layout pass on the fragment's
 * RecyclerView.
 */
package com.dalrador.androidnative.events.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      // Frames stay paused, so rows are only laid out when titles() forces it.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void theDrawerEntryListsTheCommunityEventsInDateOrder() throws Exception {
      // The left drawer's events row opens the list without a group.
      Intent intent = EventsActivity.newIntent(RuntimeEnvironment.getApplication(), null);
      EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
      // The fragment's root view takes the id of its <fragment> tag.
      RecyclerLayout layout = (RecyclerLayout) activity.getSupportFragmentManager().findFragmentById(R.id.events_fragment).getView();
      final RecyclerView list = layout.getRecyclerView();
      // Both counts must reach four: the adapter count alone would pass before any row is bound,
      // and the titles check alone could read a partial layout.
      StubServer.waitFor(() -> list.getAdapter().getItemCount() == 4 && titles(list).size() == 4);

      // Group and private events are left out of the community list.
      List<String> expected = new ArrayList<>();
      expected.add("End of Season Awards");
      expected.add("Season Opener Meetup");
      expected.add("Pre-match Talk");
      expected.add("Fan Zone Games");
      // List equality checks count and order, so a fifth event or a swap fails.
      assertEquals(expected, titles(list));
   }

   private static List<String> titles(RecyclerView list) {
      // Measuring at 1080 by 8000 pixels makes the RecyclerView bind rows now, with room for all
      // four.
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 8000);
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < list.getChildCount(); i++) {
         TextView title = list.getChildAt(i).findViewById(R.id.event_view_title);
         // A missing or empty title view is skipped, so unbound or non-event children add nothing.
         if (title != null && title.getText().length() > 0) {
            titles.add(title.getText().toString());
         }
      }
      return titles;
   }
}
