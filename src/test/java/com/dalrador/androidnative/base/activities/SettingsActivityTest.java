/*
 * Drives the settings screens in Robolectric against a stub server. Each test builds a real
 * activity and clicks a row, then checks either the class of the activity that the click started
 * or the text a row shows. A click never opens the next screen by itself. Its intent is read off
 * the activity's shadow and, where the next screen matters, built by hand. The static helpers
 * findText and textOf are shared with TimezonePickerDialogActivityTest.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Intent;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.profile.activities.ProfileMoreActivity;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
   /**
    * As a class rule, one stub server is started around all the tests of this class.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      // With the choreographer paused, frame callbacks run only as the Robolectric clock advances,
      // so layout passes happen at predictable points.
      ShadowChoreographer.setPaused(true);
      // Runs before every test, so each test starts signed in as this member.
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * getNextStartedActivity removes the intent it returns, so consecutive calls each see only
    * their own click. A click that starts nothing gives null, and the test then fails with a
    * NullPointerException.
    */
   private String openedBy(SettingsActivity activity, int rowId) {
      activity.findViewById(rowId).performClick();
      Intent next = shadowOf(activity).getNextStartedActivity();
      return next.getComponent().getClassName();
   }

   @Test
   public void theProfileMorePagesSettingsRowOpensSettings() {
      ProfileMoreActivity more = Robolectric.buildActivity(ProfileMoreActivity.class,
            ProfileMoreActivity.newIntent(RuntimeEnvironment.getApplication(), Dalrador.getMembershipId())).setup().get();
      more.findViewById(R.id.profile_more_settings_row).performClick();
      assertEquals(SettingsActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void eachRowOpensItsScreen() {
      SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
            SettingsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      // All four rows are clicked on one activity instance, and each call consumes only the intent
      // its own click produced.
      assertEquals(AccountSettingsActivity.class.getName(), openedBy(activity, R.id.settings_account_information_row));
      assertEquals(NotificationSettingsActivity.class.getName(), openedBy(activity, R.id.settings_notification_settings_row));
      assertEquals(AboutActivity.class.getName(), openedBy(activity, R.id.settings_about_info_row));
      assertEquals(BillingCardsActivity.class.getName(), openedBy(activity, R.id.settings_billing_row));
   }

   @Test
   public void aboutShowsTheCommunityTheMemberIsSignedInTo() {
      AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
            AboutActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      // The community name must appear somewhere inside the community row, as the exact full text
      // of a TextView.
      TextView community = findText(activity.findViewById(R.id.about_community_row), Dalrador.getCommunityDisplayName());
      assertTrue(community != null);
   }

   @Test
   public void aboutShowsTheAppsVersionAndBuild() {
      SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
            SettingsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      settings.findViewById(R.id.settings_about_info_row).performClick();
      // Building AboutActivity from the intent that Settings actually started gives it the same
      // extras a real launch would.
      AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
      assertEquals("1.0", textOf(about.findViewById(R.id.about_version_row).findViewById(R.id.about_value)));
      assertEquals("1", textOf(about.findViewById(R.id.about_build_row).findViewById(R.id.about_value)));
   }

   /**
    * Searches depth-first, checking each view before its children, for a TextView whose whole text
    * equals text. Returns null when nothing matches, and a null text never matches.
    */
   static TextView findText(android.view.View root, CharSequence text) {
      if (root instanceof TextView && text != null && text.toString().contentEquals(((TextView) root).getText())) {
         return (TextView) root;
      }
      if (root instanceof android.view.ViewGroup) {
         android.view.ViewGroup group = (android.view.ViewGroup) root;
         for (int i = 0; i < group.getChildCount(); i++) {
            TextView found = findText(group.getChildAt(i), text);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /**
    * Throws ClassCastException if the view is not a TextView.
    */
   static String textOf(android.view.View view) {
      return ((TextView) view).getText().toString();
   }
}
