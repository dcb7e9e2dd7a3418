/*
 * Drives the account settings screen, opened through the settings screen's own row so it gets the
 * same intent as in the app. One test taps each row and checks the recorded intent's target and
 * request code. The other feeds the password screen's result back and checks that only a
 * successful result shows the confirmation.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Intent;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private AccountSettingsActivity mActivity;

   @Before
   public void openFromSettings() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      // Settings is opened first, and the intent its row records is used to build this screen, so
      // no intent is written by hand here.
      SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
            SettingsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      settings.findViewById(R.id.settings_account_information_row).performClick();
      mActivity = Robolectric.buildActivity(AccountSettingsActivity.class,
            shadowOf(settings).getNextStartedActivity()).setup().get();
   }

   /**
    * Taps the row and takes the recorded intent for result. Taking it removes it, so each later
    * call sees only the intent from its own tap.
    */
   private ShadowActivity.IntentForResult openedBy(int rowId) {
      mActivity.findViewById(rowId).performClick();
      return shadowOf(mActivity).getNextStartedActivityForResult();
   }

   @Test
   public void eachRowOpensItsAccountScreen() {
      ShadowActivity.IntentForResult info = openedBy(R.id.account_settings_account_information_row);
      assertEquals(AccountInformationActivity.class.getName(), info.intent.getComponent().getClassName());
      assertEquals(RequestCodes.EDIT_ACCOUNT_INFO.getCode(), info.requestCode);
      ShadowActivity.IntentForResult email = openedBy(R.id.account_settings_change_email_row);
      assertEquals(ChangeEmailActivity.class.getName(), email.intent.getComponent().getClassName());
      assertEquals(RequestCodes.EDIT_EMAIL.getCode(), email.requestCode);
      ShadowActivity.IntentForResult password = openedBy(R.id.account_settings_change_password_row);
      assertEquals(ChangePasswordActivity.class.getName(), password.intent.getComponent().getClassName());
      assertEquals(RequestCodes.EDIT_PASSWORD.getCode(), password.requestCode);
      // Blocked users is started without a request code, so its intent is read with
      // getNextStartedActivity instead.
      mActivity.findViewById(R.id.account_settings_blocked_users_row).performClick();
      assertEquals(BlockedUsersActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void aSavedPasswordChangeIsConfirmedButACancelledOneIsNot() throws Exception {
      final String confirmation = mActivity.getString(R.string.account_settings_password_changed_message);
      mActivity.findViewById(R.id.account_settings_change_password_row).performClick();
      // peek leaves the intent recorded. The same intent is then used to deliver both the
      // cancelled and the successful result.
      Intent password = shadowOf(mActivity).peekNextStartedActivityForResult().intent;

      shadowOf(mActivity).receiveResult(password, Activity.RESULT_CANCELED, null);
      // Runs everything already posted, so the cancelled result has been fully handled before the
      // absence check.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      // findText giving null means no view shows the confirmation text after a cancel.
      assertEquals(null, SettingsActivityTest.findText(mActivity.getWindow().getDecorView(), confirmation));

      shadowOf(mActivity).receiveResult(password, Activity.RESULT_OK, null);
      // After RESULT_OK the confirmation may appear later, so the test waits for it rather than
      // checking once.
      StubServer.waitFor(() -> SettingsActivityTest.findText(mActivity.getWindow().getDecorView(), confirmation) != null);
   }
}
