/*
 * Drives the change-email screen under Robolectric against a stub server: each test signs in,
 * opens the screen, fills both address fields and presses the Save menu item. One test checks that
 * a matching new address finishes the screen with RESULT_OK and then works for signing in. The
 * other checks the local mismatch error and a server refusal that keeps the screen open.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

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
public class ChangeEmailActivityTest {
   /**
    * One server serves every test in the class, so an address saved by one test is still in force
    * for the next.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   /** The address the member signs in with; a saved change moves it. */
   private static String sEmail = "member@example.com";

   private ChangeEmailActivity mActivity;

   @Before
   public void open() throws Exception {
      // Signs in with whatever address sEmail holds now, which is the moved one if the saving test
      // ran first.
      StubServer.signIn(sEmail, "password123");
      mActivity = Robolectric.buildActivity(ChangeEmailActivity.class,
            ChangeEmailActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      // The options menu (and its save item, which the field watchers update) is made on the next frame.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * Sets text on the inner EditText of each FormEditText wrapper, so its text watchers run as
    * typing would.
    */
   private void fill(String email, String confirm) {
      ((FormEditText) mActivity.findViewById(R.id.change_email_new_email_layout)).getEditText().setText(email);
      ((FormEditText) mActivity.findViewById(R.id.change_email_confirm_input_layout)).getEditText().setText(confirm);
   }

   private void submit(String email, String confirm) {
      fill(email, confirm);
      shadowOf(mActivity).clickMenuItem(R.id.menu_save_menu_item);
   }

   @Test
   public void aNewAddressIsSavedAndSignsIn() throws Exception {
      submit("sam@example.com", "sam@example.com");
      StubServer.waitFor(mActivity::isFinishing);
      assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
      // Recorded before signing in again, so later tests open the screen under the new address;
      // the sign-in also checks that the server took the change.
      sEmail = "sam@example.com";
      StubServer.signIn(sEmail, "password123");
   }

   @Test
   public void refusedAddressesShowTheirErrors() throws Exception {
      // Save stays disabled while the fields differ; leaving the confirm field shows the mismatch.
      fill("new@example.com", "other@example.com");
      EditText confirm = ((FormEditText) mActivity.findViewById(R.id.change_email_confirm_input_layout)).getEditText();
      // Calls the focus listener directly with hasFocus false, as the user leaving the confirm
      // field would.
      confirm.getOnFocusChangeListener().onFocusChange(confirm, false);
      assertEquals(mActivity.getString(R.string.change_email_fields_must_match_text),
            SettingsActivityTest.textOf(mActivity.findViewById(R.id.change_password_error_text)));

      // Matching addresses pass the local check, so this request reaches the server, whose answer
      // says the address is taken.
      submit("friend@example.com", "friend@example.com");
      StubServer.waitFor(() -> SettingsActivityTest.findText(mActivity.getWindow().getDecorView(),
            "This email address is already in use.") != null);
      assertFalse(mActivity.isFinishing());
   }
}
