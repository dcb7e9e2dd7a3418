/*
 * Checks the donation cause list and a cause's details screen against the stub server, finding
 * rows by their visible text. find walks the view tree depth first and skips hidden subtrees.
 * openCauses builds DonationCauseListActivity from an intent that names the class by string. The
 * second test taps a cause row, builds DonationCauseDetailsActivity from the intent that tap
 * started, and checks that only that cause's listings appear.
 */
package com.dalrador.androidnative.drunddonations.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.drunddonations.activities.DonationCauseDetailsActivity;
import com.dalrador.androidnative.drunddonations.activities.DonationCauseListActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DonationListsTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      // Pausing the choreographer makes frames draw only as the Robolectric clock advances;
      // sign-in comes before any activity is built.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * Returns the first visible TextView whose text equals the given string, searching depth first
    * in child order, or null if none matches.
    */
   private static TextView find(View view, String text) {
      // A view that is not VISIBLE ends the search for its whole subtree, so text inside gone or
      // invisible containers never matches.
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      // contentEquals compares the characters of any CharSequence, so styled or spanned text still
      // matches a plain string.
      if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
         return (TextView) view;
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++) {
            TextView found = find(group.getChildAt(i), text);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** Opens the causes the way the drawer's donate row does. */
   private DonationCauseListActivity openCauses() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The component is given as a class-name string, as the drawer's row builds it; Robolectric
      // still builds the activity from the class passed below.
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
            "com.dalrador.androidnative.drunddonations.activities.DonationCauseListActivity"));
      return Robolectric.buildActivity(DonationCauseListActivity.class, intent).setup().get();
   }

   @Test
   public void causeListShowsTheCausesWithDonations() throws Exception {
      final View screen = openCauses().getWindow().getDecorView();
      StubServer.waitFor(() -> find(screen, "Youth Academy") != null);
      assertNotNull(find(screen, "Community Pitches"));
   }

   @Test
   public void aCauseListsOnlyItsOwnDonationListings() throws Exception {
      DonationCauseListActivity causes = openCauses();
      final View screen = causes.getWindow().getDecorView();
      StubServer.waitFor(() -> find(screen, "Youth Academy") != null);
      View row = find(screen, "Youth Academy");
      // The matched TextView may not have a click listener itself, so the loop climbs to the
      // nearest ancestor that has one.
      while (!row.hasOnClickListeners()) {
         row = (View) row.getParent();
      }
      row.performClick();
      // Robolectric records started activities instead of launching them; the details activity is
      // built by hand from this intent.
      Intent details = shadowOf(causes).getNextStartedActivity();
      assertEquals(DonationCauseDetailsActivity.class.getName(), details.getComponent().getClassName());

      final View listings = Robolectric.buildActivity(DonationCauseDetailsActivity.class, details).setup().get()
            .getWindow().getDecorView();
      StubServer.waitFor(() -> find(listings, "Kit for a Young Player") != null);
      // This listing must not appear under the chosen cause; find returns null when the text is
      // absent or hidden.
      assertNull(find(listings, "Pitch Maintenance"));
   }
}
