/*
 * Covers the two-step event picker: EventSearchActivity shows all events or search results under
 * one section header, and choosing an event with sub-events opens EventSearchDetailsActivity,
 * whose pick is passed back through both screens. Other tests pause the stub server to hold
 * replies, checking that a late full-list reply does not replace newer results and that a load by
 * id still shows after a stop or a recreate. Frames are paused before each test; rows() and
 * titles() lay the lists out by hand.
 */
package com.dalrador.androidnative.events.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSearchActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      // With frames paused, lists are only laid out when rows() forces it.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void searchingThenPickingASubEventReturnsThatEvent() throws Exception {
      final EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class,
            EventSearchActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final TextView header = search.findViewById(R.id.event_search_section_header);
      final RecyclerView list = ((RecyclerLayout) search.findViewById(R.id.event_select_recycler_layout)).getRecyclerView();
      final String allEvents = search.getString(R.string.events__event_select__all_events_section_header);
      // Both conditions are needed: the header alone does not show that rows have arrived.
      StubServer.waitFor(() -> allEvents.equals(header.getText().toString()) && !rows(list).isEmpty());

      ((EditText) search.findViewById(R.id.custom_search_bar_edit_text)).setText("season");
      final String results = search.getString(R.string.events__event_select__search_results_section_header);
      // "season" matches two events, and the header switches from the all-events text to the
      // results text.
      StubServer.waitFor(() -> results.equals(header.getText().toString()) && rows(list).size() == 2);
      // Order as shown, End of Season Awards first.
      assertEquals(Arrays.asList("End of Season Awards", "Season Opener Meetup"), titles(list));

      // An event with sub-events opens the second step for a result.
      rows(list).get(1).performClick();
      ShadowActivity.IntentForResult next = shadowOf(search).getNextStartedActivityForResult();
      assertEquals(EventSearchDetailsActivity.class.getName(), next.intent.getComponent().getClassName());

      final EventSearchDetailsActivity details = Robolectric.buildActivity(EventSearchDetailsActivity.class, next.intent).setup().get();
      final RecyclerView detailsList = ((RecyclerLayout) details.findViewById(R.id.fragment_event_select_details_co_events_recycler_layout)).getRecyclerView();
      StubServer.waitFor(() -> rows(detailsList).size() == 2);
      // Section headers name the main event and its co-events above the rows.
      List<String> all = texts(detailsList);
      assertTrue(all.contains(details.getString(R.string.events__event_select__main_event_section_header)));
      assertTrue(all.contains(details.getString(R.string.events__event_select__co_events_section_header)));
      assertEquals(Arrays.asList("Pre-match Talk", "Fan Zone Games"), titles(detailsList));

      // Picking Fan Zone Games, the second co-event, finishes this step with RESULT_OK.
      rows(detailsList).get(1).performClick();
      assertTrue(details.isFinishing());
      Intent picked = shadowOf(details).getResultIntent();
      assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

      // The first step hands the picked event on to its own caller.
      shadowOf(search).receiveResult(next.intent, Activity.RESULT_OK, picked);
      assertTrue(search.isFinishing());
      // The event comes back as JSON under "data"; 103 is the id of the picked sub-event.
      Event event = Dalrador.mGson.fromJson(shadowOf(search).getResultIntent().getStringExtra("data"), Event.class);
      assertEquals(103, event.id);
   }

   @Test
   public void clearingAndRetypingASearchBeforeTheListArrivesShowsOnlyTheResults() throws Exception {
      final EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class,
            EventSearchActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final TextView header = search.findViewById(R.id.event_search_section_header);
      final RecyclerView list = ((RecyclerLayout) search.findViewById(R.id.event_select_recycler_layout)).getRecyclerView();
      final String results = search.getString(R.string.events__event_select__search_results_section_header);
      EditText query = search.findViewById(R.id.custom_search_bar_edit_text);
      query.setText("season");
      StubServer.waitFor(() -> results.equals(header.getText().toString()) && rows(list).size() == 2);

      // Clearing the text asks for the whole list again; the same search is typed before it comes.
      server.pause();
      query.setText("");
      query.setText("season");
      // Half a second of wall time lets both requests go out before any reply is released.
      final long sent = System.currentTimeMillis() + 500;
      StubServer.waitFor(() -> System.currentTimeMillis() > sent);
      server.resume();
      // Two more seconds let every held reply land; header and titles must still show the results,
      // not the full list.
      final long until = System.currentTimeMillis() + 2000;
      StubServer.waitFor(() -> System.currentTimeMillis() > until);
      assertEquals(results, header.getText().toString());
      assertEquals(Arrays.asList("End of Season Awards", "Season Opener Meetup"), titles(list));
   }

   @Test
   public void anEventLoadedByIdWhileTheAppIsInTheBackgroundShowsOnReturn() throws Exception {
      // An upcoming event row opens the second step with the event's id alone.
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventSearchDetailsActivity.class).putExtra("id", 101);
      // Holding replies makes the load by id finish only after the activity is stopped with its
      // state saved.
      server.pause();
      ActivityController<EventSearchDetailsActivity> controller = Robolectric.buildActivity(EventSearchDetailsActivity.class, intent).setup();
      final EventSearchDetailsActivity details = controller.get();
      // Pause, save state, then stop, in the order the platform uses when the app goes to the
      // background.
      controller.pause().saveInstanceState(new Bundle()).stop();
      server.resume();
      // The loader going GONE marks the load finishing while the activity is stopped.
      StubServer.waitFor(() -> details.findViewById(R.id.event_search_details_loader).getVisibility() == View.GONE);

      // On return the rows loaded while stopped must show.
      controller.start().resume();
      final RecyclerView detailsList = ((RecyclerLayout) details.findViewById(R.id.fragment_event_select_details_co_events_recycler_layout)).getRecyclerView();
      StubServer.waitFor(() -> rows(detailsList).size() == 2);
      assertEquals(Arrays.asList("Pre-match Talk", "Fan Zone Games"), titles(detailsList));
   }

   @Test
   public void rotatingWhileAnEventLoadsByIdStillShowsIt() throws Exception {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventSearchDetailsActivity.class).putExtra("id", 101);
      server.pause();
      ActivityController<EventSearchDetailsActivity> controller = Robolectric.buildActivity(EventSearchDetailsActivity.class, intent).setup();
      // The turned screen's window attaches only once frames run.
      ShadowChoreographer.setPaused(false);
      // An always-true condition just gives waitFor one pass, so frames run.
      StubServer.waitFor(() -> true);
      // recreate() replaces the instance; details is the new one.
      final EventSearchDetailsActivity details = controller.recreate().get();
      // Frames pause again and replies are released, so the old instance's held reply arrives
      // after the new one exists.
      ShadowChoreographer.setPaused(true);
      server.resume();

      // The new activity shows the event; the answer to the old one's request is dropped.
      StubServer.waitFor(() -> details.findViewById(R.id.fragment_event_select_details_co_events_recycler_layout) != null
            && titles(((RecyclerLayout) details.findViewById(R.id.fragment_event_select_details_co_events_recycler_layout)).getRecyclerView())
            .equals(Arrays.asList("Pre-match Talk", "Fan Zone Games")));
   }

   /**
    * Children with no title view or an empty title, such as the section headers checked above, are
    * left out; the 1080 by 8000 layout binds every row that fits.
    */
   private static List<View> rows(RecyclerView list) {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 8000);
      List<View> rows = new ArrayList<>();
      for (int i = 0; i < list.getChildCount(); i++) {
         TextView title = list.getChildAt(i).findViewById(R.id.event_view_title);
         if (title != null && title.getText().length() > 0) {
            rows.add(list.getChildAt(i));
         }
      }
      return rows;
   }

   /**
    * Titles in the order rows() returns them, so list equality checks order too.
    */
   private static List<String> titles(RecyclerView list) {
      List<String> titles = new ArrayList<>();
      for (View row : rows(list)) {
         titles.add(((TextView) row.findViewById(R.id.event_view_title)).getText().toString());
      }
      return titles;
   }
}
