/*
 * Builds the personal profile screen for the signed-in member and checks what it shows as soon as
 * setup returns. The action bar title and the rewards card's subtitle must carry the member's
 * name, and the rewards and check-ins cards must carry their title strings. Then the edit menu
 * item is clicked, and the settings activity is built from the recorded intent to confirm that its
 * account settings row exists. No wait is used anywhere, so all these values must already be in
 * place when setup finishes.
 */
package com.dalrador.androidnative.base.modules.lfc.profile.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalProfileActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      // Pausing frames keeps this test in step with the others, which all start this way.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void theProfileShowsTheMemberAndItsEditItemOpensTheSettings() throws Exception {
      PersonalProfileActivity activity = Robolectric.buildActivity(PersonalProfileActivity.class,
            PersonalProfileActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();

      // The signed-in membership names the screen and the rewards card.
      assertEquals("Sam Member", activity.getSupportActionBar().getTitle().toString());
      // Both cards reuse one card layout, so the title and subtitle are looked up inside each
      // card's view; from the activity, the shared ids would match only the first such view in the
      // hierarchy.
      View rewards = activity.findViewById(R.id.personal_profile_membership_rewards_menu_card_view);
      assertEquals(activity.getString(R.string.lfc_personal_profile__menu_buttons__membership_rewards_title),
            ((TextView) rewards.findViewById(R.id.personal_profile_menu_card_view_title_text_view)).getText().toString());
      assertEquals("Sam Member", ((TextView) rewards.findViewById(R.id.personal_profile_menu_card_view_subtitle_text_view)).getText().toString());
      View checkins = activity.findViewById(R.id.personal_profile_checkins_menu_card_view);
      assertEquals(activity.getString(R.string.lfc_personal_profile__menu_buttons__checkins_title),
            ((TextView) checkins.findViewById(R.id.personal_profile_menu_card_view_title_text_view)).getText().toString());

      // clickMenuItem calls the activity's options-item handling directly, with no menu shown on
      // screen.
      shadowOf(activity).clickMenuItem(R.id.lfc_profile_menu_edit);
      Intent next = shadowOf(activity).getNextStartedActivity();
      assertEquals(LfcSettingsActivity.class.getName(), next.getComponent().getClassName());
      // The settings screen is built from the captured intent, so any extras the profile adds
      // reach it as they would on a device.
      LfcSettingsActivity settings = Robolectric.buildActivity(LfcSettingsActivity.class, next).setup().get();
      // Only the row's presence is checked; assertNotNull fails if the settings layout has no view
      // with that id.
      assertNotNull(settings.findViewById(R.id.lfc_profile_settings_activity_account_settings_row));
   }
}
