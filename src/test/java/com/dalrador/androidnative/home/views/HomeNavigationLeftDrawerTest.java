/*
 * Signs in as a member, builds the home screen and checks the left drawer one row at a time. Each
 * listed row must be visible, a click on it must start the mapped activity, and that activity must
 * build from the intent the click produced. After the loop, the forums row must be hidden. The
 * store row is tested on its own and only for the class its click starts; no store activity is
 * built.
 */
package com.dalrador.androidnative.home.views;

import android.content.Intent;
import android.view.View;

import com.dalrador.androidnative.base.activities.AboutActivity;
import com.dalrador.androidnative.base.activities.AlbumsActivity;
import com.dalrador.androidnative.base.activities.CommunityJoinActivity;
import com.dalrador.androidnative.base.activities.GroupsActivity;
import com.dalrador.androidnative.base.activities.PagesActivity;
import com.dalrador.androidnative.base.activities.StreamsActivity;
import com.dalrador.androidnative.base.modules.communityswitcher.CommunitySwitcherActivity;
import com.dalrador.androidnative.core.activities.DriveActivity;
import com.dalrador.androidnative.drunddonations.activities.DonationCauseListActivity;
import com.dalrador.androidnative.drundstore.activities.StoreActivity;
import com.dalrador.androidnative.events.activities.EventsActivity;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.activities.CommunityPostsActivity;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeNavigationLeftDrawerTest {
   /**
    * JUnit needs a ClassRule field to be public and static, and this single stub server instance
    * is shared by every test in the class.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // While the choreographer is paused, frame callbacks run only as the main looper's clock is
      // advanced, so drawing follows the test's clock instead of happening at once.
      ShadowChoreographer.setPaused(true);
   }

   @Test
   public void everyEntryOfAMembersDrawerOpensItsScreen() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      // setup() takes the activity through create, start and resume and makes it visible before
      // the drawer is looked up.
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      View drawer = home.findViewById(R.id.home_left_drawer);

      // A LinkedHashMap keeps insertion order, so rows are clicked in the order listed and the
      // first failing row is the one reported.
      Map<Integer, Class<?>> entries = new LinkedHashMap<>();
      entries.put(R.id.left_nav_drawer_community_section_community_posts_row, CommunityPostsActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_albums_row, AlbumsActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_drive_row, DriveActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_community_streams_row, StreamsActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_groups_row, GroupsActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_pages_row, PagesActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_events_row, EventsActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_community_donations_row, DonationCauseListActivity.class);
      entries.put(R.id.left_nav_drawer_about_view, AboutActivity.class);
      entries.put(R.id.left_nav_drawer_community_section_community_join_row, CommunityJoinActivity.class);
      entries.put(R.id.left_nav_drawer_switch_community_view, CommunitySwitcherActivity.class);

      for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
         View row = drawer.findViewById(entry.getKey());
         // The row's resource entry name becomes the assertion message, so a failure names the
         // row, e.g. left_nav_drawer_about_view, instead of a bare number.
         String name = home.getResources().getResourceEntryName(entry.getKey());
         assertEquals(name, View.VISIBLE, row.getVisibility());
         row.performClick();
         // Taking the next started intent removes it from the queue, so each pass reads only the
         // intent its own click started. A row that starts nothing yields null and fails on
         // getComponent.
         Intent started = shadowOf(home).getNextStartedActivity();
         assertEquals(name, entry.getValue().getName(), started.getComponent().getClassName());
         // The screen opens from the intent the drawer built.
         Robolectric.buildActivity(entry.getValue().asSubclass(android.app.Activity.class), started).setup();
      }
      // The app has no forums module, so the community offers no forums.
      assertEquals(View.GONE, drawer.findViewById(R.id.left_nav_drawer_community_section_community_forums_row).getVisibility());
   }

   @Test
   public void theStoreRowOpensTheStore() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      View row = home.findViewById(R.id.left_nav_drawer_community_section_store_row);
      assertEquals(View.VISIBLE, row.getVisibility());
      row.performClick();
      assertEquals(StoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
   }
}
