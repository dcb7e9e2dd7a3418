/*
 * Drives the store screens under Robolectric against a stub server, signed in as one member, and
 * checks that each store tab and the search results screen show the expected item names. Each tab
 * test opens StoreActivity with an explicit ACTION_VIEW intent, selects a tab by position, then
 * waits on shows(), which searches the decor view tree for visible matching text. Frame callbacks
 * are paused before every test, so only what the activity builds during setup and what the server
 * sends back is inspected.
 */
package com.dalrador.androidnative.drundstore.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreActivity;
import com.dalrador.androidnative.drundstore.activities.StoreSearchResultsActivity;
import com.dalrador.androidnative.testing.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      // Paused frames keep assertions from depending on drawn frames; the stub sign-in then gives
      // every test the same member session.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * Depth-first search for a visible TextView whose text equals the string exactly. A view that
    * is not VISIBLE hides its whole subtree, so a ViewGroup that is shown but holds a GONE child
    * with "Scarf" returns false for "Scarf".
    */
   static boolean shows(View view, String text) {
      if (view.getVisibility() != View.VISIBLE) {
         return false;
      }
      // contentEquals compares the characters of the CharSequence, so styled text still matches on
      // its plain content.
      if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
         return true;
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) {
               return true;
            }
         }
      }
      return false;
   }

   /** Opens the store the way the drawer's store row does. */
   private StoreActivity openStore() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
            "com.dalrador.androidnative.drundstore.activities.StoreActivity"));
      // setup() runs create, start, postCreate, resume and visible, so the tab layout exists when
      // the activity is returned.
      return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
   }

   /**
    * Positions 0 to 3 are used below; getTabAt returns null past the last tab, so select() would
    * throw. The decor view is returned because callers only search its text.
    */
   private View openTab(int position) throws Exception {
      final StoreActivity activity = openStore();
      TabLayout tabs = activity.findViewById(R.id.store_tab_layout);
      tabs.getTabAt(position).select();
      return activity.getWindow().getDecorView();
   }

   @Test
   public void exclusiveItemsTabListsTheStoreListings() throws Exception {
      final View screen = openTab(0);
      // Once the first name shows, the second is checked at once, so both must be on screen
      // together.
      StubServer.waitFor(() -> shows(screen, "Home Shirt"));
      assertTrue(shows(screen, "Scarf"));
   }

   @Test
   public void theStoreListsItsItemsAgainAfterItIsRecreated() throws Exception {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
            "com.dalrador.androidnative.drundstore.activities.StoreActivity"));
      // Keeping the controller lets the test drive the lifecycle by hand instead of holding only
      // the activity.
      ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, intent).setup();
      final View first = controller.get().getWindow().getDecorView();
      StubServer.waitFor(() -> shows(first, "Home Shirt"));
      Bundle state = new Bundle();
      // The first instance is saved, then fully torn down before the second is built, so the
      // second must list its items starting from the saved bundle alone.
      controller.saveInstanceState(state).pause().stop().destroy();
      // setup(state) hands the bundle to a fresh instance built from the same intent.
      final View screen = Robolectric.buildActivity(StoreActivity.class, intent).setup(state).get().getWindow().getDecorView();
      StubServer.waitFor(() -> shows(screen, "Home Shirt"));
   }

   @Test
   public void timedItemsTabListsTimeLimitedItems() throws Exception {
      final View screen = openTab(1);
      StubServer.waitFor(() -> shows(screen, "Anniversary Hoodie"));
   }

   @Test
   public void auctionsTabListsRunningAuctions() throws Exception {
      final View screen = openTab(2);
      StubServer.waitFor(() -> shows(screen, "Match-worn Shirt"));
   }

   @Test
   public void pointsBundlesTabListsBundles() throws Exception {
      final View screen = openTab(3);
      StubServer.waitFor(() -> shows(screen, "Starter Bundle"));
   }

   @Test
   public void searchResultsListMatchingItemsOnly() throws Exception {
      // newIntent carries the query "scarf" to the results screen.
      StoreSearchResultsActivity activity = Robolectric.buildActivity(StoreSearchResultsActivity.class,
            StoreSearchResultsActivity.newIntent(RuntimeEnvironment.getApplication(), "scarf")).setup().get();
      final View screen = activity.getWindow().getDecorView();
      StubServer.waitFor(() -> shows(screen, "Scarf"));
      // This negative check only means something after the wait above, since before results arrive
      // nothing is shown at all.
      assertFalse(shows(screen, "Home Shirt"));
   }
}
