/*
 * Drives the change-password screen under Robolectric against a stub server, filling the current,
 * new and retype fields and pressing the Save menu item. A matching change must finish the screen
 * with RESULT_OK and let the member sign in with the new password. A blank current password, a
 * mismatch and a wrong current password must each show their string resource's text and leave the
 * screen open.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.os.Looper;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
   /**
    * Shared by the tests in this class, so a password changed by one test stays changed for the
    * others; sPassword tracks it.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   /** The member's password; a saved change moves it. */
   private static String sPassword = "password123";

   private ChangePasswordActivity mActivity;

   @Before
   public void open() throws Exception {
      StubServer.signIn("member@example.com", sPassword);
      mActivity = Robolectric.buildActivity(ChangePasswordActivity.class,
            ChangePasswordActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      // The options menu (and its save item, which the field watchers update) is made on the next frame.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * Returns the FormEditText wrapper with that id; findViewById's generic return type supplies
    * the cast.
    */
   private FormEditText input(int id) {
      return mActivity.findViewById(id);
   }

   private void submit(String current, String password, String retype) {
      input(R.id.change_password_current_password_layout).getEditText().setText(current);
      input(R.id.change_password_new_password_layout).getEditText().setText(password);
      input(R.id.change_password_retype_new_password_layout).getEditText().setText(retype);
      shadowOf(mActivity).clickMenuItem(R.id.menu_save_menu_item);
   }

   /**
    * Turns a string resource into its text and hands StubServer.waitFor a check for that text
    * anywhere under the window's decor view.
    */
   private void waitForMessage(int message) throws Exception {
      final String text = mActivity.getString(message);
      StubServer.waitFor(() -> SettingsActivityTest.findText(mActivity.getWindow().getDecorView(), text) != null);
   }

   @Test
   public void theNewPasswordIsSavedAndSignsIn() throws Exception {
      submit(sPassword, "new-password-456", "new-password-456");
      StubServer.waitFor(mActivity::isFinishing);
      assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
      // Updated before signing in again so the @Before of later tests uses the password the server
      // now holds.
      sPassword = "new-password-456";
      StubServer.signIn("member@example.com", sPassword);
   }

   @Test
   public void aBlankOrWrongCurrentPasswordAndAMismatchEachShowTheirError() throws Exception {
      // Spaces enable Save but count as blank.
      submit("   ", "new-password-456", "new-password-456");
      waitForMessage(R.string.error_change_password_current_password_empty);

      submit(sPassword, "new-password-456", "new-password-789");
      waitForMessage(R.string.error_change_password_passwords_mismatched);
      // A mismatch empties both new-password fields, checked through each wrapper's getText.
      assertEquals("", input(R.id.change_password_new_password_layout).getText());
      assertEquals("", input(R.id.change_password_retype_new_password_layout).getText());

      submit("not-my-password", "new-password-456", "new-password-456");
      waitForMessage(R.string.error_change_password_old_password_incorrect);
      // A wrong current password empties that field too once the server's answer is handled, hence
      // a wait rather than a plain assert.
      StubServer.waitFor(() -> input(R.id.change_password_current_password_layout).getText().isEmpty());
      assertFalse(mActivity.isFinishing());
   }
}
