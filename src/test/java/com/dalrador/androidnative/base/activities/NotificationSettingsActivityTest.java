/*
 * Checks that notification settings changed in a section screen are saved and read back. The
 * settings screen loads three section rows from the stub server; tapping the Posts row starts a
 * section screen for a result, which the test builds from that intent. The Mentions row's email
 * and push switches are flipped, Save finishes the section with a result the test hands back to
 * the settings screen, and a second visit must show the flipped states.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.NotificationSettingToggleView;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * Builds the settings screen and waits until its section container holds three rows, the count
    * the stub server's answer gives.
    */
   private static NotificationSettingsActivity openSettings() throws Exception {
      final NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class,
            NotificationSettingsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final LinearLayout sections = activity.findViewById(R.id.notification_settings_section_container);
      StubServer.waitFor(() -> sections.getChildCount() == 3);
      return activity;
   }

   /** Taps the "Posts" section row and opens the screen it asks for. */
   private static NotificationSettingsSectionActivity openPostsSection(NotificationSettingsActivity settings) throws Exception {
      LinearLayout sections = settings.findViewById(R.id.notification_settings_section_container);
      // Clicks every row labelled Posts without stopping; if none matches, nothing starts and
      // opened below is null.
      for (int i = 0; i < sections.getChildCount(); i++) {
         View section = sections.getChildAt(i);
         if ("Posts".equals(SettingsActivityTest.textOf(section.findViewById(R.id.notification_section_label)))) {
            section.performClick();
         }
      }
      ShadowActivity.IntentForResult opened = shadowOf(settings).peekNextStartedActivityForResult();
      // The section screen is built from the intent that peek left queued, after the request code
      // confirms it is the edit-notification-settings start.
      assertEquals(RequestCodes.EDIT_NOTIFICATION_SETTINGS.getCode(), opened.requestCode);
      final NotificationSettingsSectionActivity section = Robolectric.buildActivity(NotificationSettingsSectionActivity.class,
            opened.intent).setup().get();
      // The section's toggles arrive from the server, so the screen counts as ready once a
      // Mentions row exists.
      StubServer.waitFor(() -> mentions(section) != null);
      return section;
   }

   /**
    * Returns the toggle view whose label reads Mentions, or null while no such row is in the
    * container.
    */
   private static NotificationSettingToggleView mentions(NotificationSettingsSectionActivity section) {
      ViewGroup toggles = section.findViewById(R.id.notification_settings_section_toggle_container);
      for (int i = 0; i < toggles.getChildCount(); i++) {
         View toggle = toggles.getChildAt(i);
         if ("Mentions".equals(SettingsActivityTest.textOf(toggle.findViewById(R.id.notification_setting_toggle_text)))) {
            return (NotificationSettingToggleView) toggle;
         }
      }
      return null;
   }

   @Test
   public void aToggledSettingIsSavedAndShownOnTheNextVisit() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");

      NotificationSettingsActivity settings = openSettings();
      NotificationSettingsSectionActivity section = openPostsSection(settings);
      final SwitchCompat email = mentions(section).findViewById(R.id.notification_setting_toggle_email_toggle);
      SwitchCompat push = mentions(section).findViewById(R.id.notification_setting_toggle_push_toggle);
      // Starting state from the stub server: email off and push on; each click below flips one of
      // them.
      assertFalse(email.isChecked());
      assertTrue(push.isChecked());
      email.performClick();
      push.performClick();
      // Runs the main looper's pending work so the switch changes are handled before Save.
      shadowOf(android.os.Looper.getMainLooper()).idle();

      shadowOf(section).clickMenuItem(R.id.menu_save_menu_item);
      assertTrue(section.isFinishing());
      Intent result = shadowOf(section).getResultIntent();
      // Robolectric does not route the result back, so it is handed to settings together with the
      // intent it started; getNext also removes that entry.
      shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
      final String saved = settings.getString(R.string.notification_settings_save_success);
      final NotificationSettingsActivity first = settings;
      // Waits for the save-success text in the first settings window before opening a fresh
      // screen.
      StubServer.waitFor(() -> SettingsActivityTest.findText(first.getWindow().getDecorView(), saved) != null);

      // A new settings screen and section fetch again, so the flipped switches must come from the
      // server.
      NotificationSettingsSectionActivity secondVisit = openPostsSection(openSettings());
      assertTrue(((SwitchCompat) mentions(secondVisit).findViewById(R.id.notification_setting_toggle_email_toggle)).isChecked());
      assertFalse(((SwitchCompat) mentions(secondVisit).findViewById(R.id.notification_setting_toggle_push_toggle)).isChecked());
   }
}
