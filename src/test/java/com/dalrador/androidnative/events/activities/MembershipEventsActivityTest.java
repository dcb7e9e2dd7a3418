/*
 * Opens the member events screen the way a profile does, by membership id alone, and checks that
 * it lists exactly the two expected events in order.
 */
package com.dalrador.androidnative.events.activities;

import android.content.ComponentName;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MembershipEventsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Test
   public void aProfilesEventsRowListsTheEventsThatMemberHostsOrAttends() throws Exception {
      // Frames are paused, so the list is laid out only when titles() forces it.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      // Built the way the profile's "more" screen builds it, with the profile's membership id.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
            "com.dalrador.androidnative.events.activities.MembershipEventsActivity"));
      // The membership id goes in the "id" extra; 22 is the profile whose events are listed.
      intent.putExtra("id", 22);
      MembershipEventsActivity activity = Robolectric.buildActivity(MembershipEventsActivity.class, intent).setup().get();
      final RecyclerView list = ((RecyclerLayout) activity.findViewById(R.id.membership_events_recycler_layout)).getRecyclerView();
      // Waiting on the count first means the assertion below reads a complete list.
      StubServer.waitFor(() -> titles(list).size() == 2);
      assertEquals(Arrays.asList("End of Season Awards", "Season Opener Meetup"), titles(list));
   }

   /**
    * Forces measure and layout at 1080 by 8000 pixels so all rows bind, then keeps only non-empty
    * event titles in order.
    */
   private static List<String> titles(RecyclerView list) {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 8000);
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < list.getChildCount(); i++) {
         TextView title = list.getChildAt(i).findViewById(R.id.event_view_title);
         if (title != null && title.getText().length() > 0) {
            titles.add(title.getText().toString());
         }
      }
      return titles;
   }
}
