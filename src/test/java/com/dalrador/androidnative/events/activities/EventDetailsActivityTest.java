/*
 * Exercises the event details screen as reached from the community events list. Each test starts
 * from EventsActivity, taps a row through tap(), builds EventDetailsActivity from the intent that
 * row started, then acts through the screen's toolbar menu and confirmation dialogs. The list
 * activity is held in mList so rows() can measure and read its RecyclerView at any point. The
 * StubServer class rule is shared by every test here, so a deletion or a report made in one test
 * stays on the server for the tests run after it.
 */
package com.dalrador.androidnative.events.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.activities.MembershipListActivity;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.views.TaggedGroupView;
import com.dalrador.androidnative.testing.StubServer;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private EventsActivity mList;

   @Before
   public void signInAndOpenTheEventList() throws Exception {
      // Frames run as soon as they are posted, so the options menu exists before the event arrives
      // and its observers reach the menu items.
      ShadowChoreographer.setPaused(false);
      StubServer.signIn("member@example.com", "password123");
      // A null group gives the community list rather than one group's events.
      Intent intent = EventsActivity.newIntent(RuntimeEnvironment.getApplication(), null);
      mList = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
      // Tests of this class share the server, so a deleted event is gone for the ones after.
      StubServer.waitFor(() -> rows().size() >= 3);
   }

   @Test
   public void deletingAHostedEventRemovesItFromTheList() throws Exception {
      // The wait is on the list first, so isFinishing is checked only after the delete has come
      // back from the server.
      EventDetailsActivity details = openDetails("End of Season Awards");
      select(details, R.id.menu_event_details_activity_delete_menu_item);
      // confirm() presses the positive button of the latest AlertDialog, so the delete item must
      // have opened one.
      confirm();
      StubServer.waitFor(() -> !titles().contains("End of Season Awards"));
      assertTrue(details.isFinishing());
   }

   @Test
   public void reportingAnEventTwiceIsRefusedTheSecondTime() throws Exception {
      EventDetailsActivity details = openDetails("Season Opener Meetup");
      select(details, R.id.menu_event_details_activity_flag_content_menu_item);
      confirm();
      // The toast strings come from the base module's R, not the events R imported above.
      final String reported = details.getString(com.dalrador.androidnative.base.R.string.content_options_event_reported_toast);
      // Only the latest toast is compared, so the second wait cannot pass on the first toast,
      // whose text differs.
      StubServer.waitFor(() -> reported.equals(ShadowToast.getTextOfLatestToast()));

      // The same member repeats the report on the same screen; the refusal shows its own error
      // toast.
      select(details, R.id.menu_event_details_activity_flag_content_menu_item);
      confirm();
      final String refused = details.getString(com.dalrador.androidnative.base.R.string.content_options_report_error);
      StubServer.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
   }

   @Test
   public void aParentEventShowsItsSubEventsTaggedGroupsAndAttendees() throws Exception {
      final EventDetailsActivity details = openDetails("Season Opener Meetup");
      final ViewGroup related = details.findViewById(R.id.event_details_activity_related_events_container);
      // Two sub-events are expected, with "Pre-match Talk" as the first child.
      StubServer.waitFor(() -> related.getChildCount() == 2);
      assertEquals("Pre-match Talk", ((TextView) related.getChildAt(0).findViewById(R.id.event_view_title)).getText().toString());

      ViewGroup tagged = details.findViewById(R.id.event_details_tagged_groups_layout);
      // Exactly one tagged group view is expected, and it must name the group.
      assertEquals(1, tagged.getChildCount());
      assertTrue(tagged.getChildAt(0) instanceof TaggedGroupView);
      assertTrue(texts(tagged.getChildAt(0)).contains("Supporters Club"));
      // An event with coordinates shows its location on the embedded map.
      assertEquals(View.VISIBLE, details.findViewById(R.id.event_details_activity_location_relative_layout).getVisibility());
      // The map is found by its container id in the support fragment manager.
      assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.event_details_google_map) instanceof SupportMapFragment);

      // "See all" lists the same sub-events on their own screen.
      details.findViewById(R.id.events_details_activity_see_all_text).performClick();
      // getNextStartedActivity removes the recorded intent, so the later call for attendees sees
      // only starts made after this point.
      Intent seeAll = shadowOf(details).getNextStartedActivity();
      assertEquals(RelatedEventsListActivity.class.getName(), seeAll.getComponent().getClassName());
      // Building a real activity from the see-all intent shows that the intent carries enough to
      // load the sub-events on its own.
      final Activity relatedList = Robolectric.buildActivity(RelatedEventsListActivity.class, seeAll).setup().get();
      StubServer.waitFor(() -> texts(relatedList.getWindow().getDecorView()).contains("Fan Zone Games"));

      // The attendees item opens MembershipListActivity from the base module.
      select(details, R.id.menu_event_details_activity_view_attendees_menu_item);
      Intent attendees = shadowOf(details).getNextStartedActivity();
      assertEquals(MembershipListActivity.class.getName(), attendees.getComponent().getClassName());
      final Activity attendeeList = Robolectric.buildActivity(MembershipListActivity.class, attendees).setup().get();
      StubServer.waitFor(() -> texts(attendeeList.getWindow().getDecorView()).contains("Jo Banks"));
      assertTrue(texts(attendeeList.getWindow().getDecorView()).contains("Alex Rivers"));
   }

   @Test
   public void theHostSeesDeleteEventOnceTheEventIsLoaded() throws Exception {
      final EventDetailsActivity details = openDetails("Season Opener Meetup");
      // Waits rather than asserts at once, since the item only becomes visible after the event has
      // loaded.
      StubServer.waitFor(() -> menu(details).findItem(R.id.menu_event_details_activity_delete_menu_item).isVisible());
   }

   @Test
   public void anEventArrivingBeforeTheMenuIsBuiltOpensWithoutACrash() throws Exception {
      // The menu is built once the window shows, so here the event and its related events are in
      // first.
      ActivityController<EventDetailsActivity> controller =
            Robolectric.buildActivity(EventDetailsActivity.class, tap("Season Opener Meetup")).create().start();
      // Only create and start have run, so no menu exists yet; waiting for both related events
      // here makes the event data arrive before the menu is built.
      final ViewGroup related = controller.get().findViewById(R.id.event_details_activity_related_events_container);
      StubServer.waitFor(() -> related.getChildCount() == 2);
      // postCreate with no saved state, then resume and visible attach the window; the menu built
      // then must still pick up the event that is already loaded.
      final EventDetailsActivity details = controller.postCreate(null).resume().visible().get();
      StubServer.waitFor(() -> menu(details).findItem(R.id.menu_event_details_activity_delete_menu_item).isVisible());
   }

   /**
    * The items live on the screen's own Toolbar, so the menu is read from that view.
    */
   private static Menu menu(Activity activity) {
      return ((Toolbar) activity.findViewById(R.id.toolbar_event_details_activity)).getMenu();
   }

   /** Taps the event's row in the list and returns the intent the row starts. */
   private Intent tap(String title) {
      // Every row whose title matches is clicked; with no match nothing starts,
      // getNextStartedActivity returns null and the component check fails.
      for (View row : rows()) {
         if (title.equals(((TextView) row.findViewById(R.id.event_view_title)).getText().toString())) {
            row.performClick();
         }
      }
      // Reads the intent the click recorded on the list activity instead of following it.
      Intent intent = shadowOf(mList).getNextStartedActivity();
      assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
      return intent;
   }

   /** Taps the event's row in the list and opens the screen the row asks for. */
   private EventDetailsActivity openDetails(String title) throws Exception {
      // The wait for the title means the event has loaded before callers touch the menu.
      final EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, tap(title)).setup().get();
      final TextView titleView = details.findViewById(R.id.event_details_title);
      StubServer.waitFor(() -> title.equals(titleView.getText().toString()));
      return details;
   }

   private static void select(Activity activity, int itemId) {
      // clickMenuItem hands the item to the activity as if the member chose it.
      shadowOf(activity).clickMenuItem(itemId);
   }

   private static void confirm() {
      ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
   }

   private List<View> rows() {
      // The fragment's root view is the RecyclerLayout that wraps the RecyclerView.
      RecyclerView list = ((RecyclerLayout) mList.getSupportFragmentManager().findFragmentById(R.id.events_fragment).getView()).getRecyclerView();
      // Measuring and laying out by hand at 1080 by 8000 pixels makes the RecyclerView bind
      // children now, and the tall height lets every row fit at once.
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 8000);
      List<View> rows = new ArrayList<>();
      for (int i = 0; i < list.getChildCount(); i++) {
         TextView title = list.getChildAt(i).findViewById(R.id.event_view_title);
         // Children with no title view or an empty title are left out, so only filled event rows
         // count.
         if (title != null && title.getText().length() > 0) {
            rows.add(list.getChildAt(i));
         }
      }
      return rows;
   }

   /**
    * Titles in on-screen order, used to check that a deleted event has left the list.
    */
   private List<String> titles() {
      List<String> titles = new ArrayList<>();
      for (View row : rows()) {
         titles.add(((TextView) row.findViewById(R.id.event_view_title)).getText().toString());
      }
      return titles;
   }
}
