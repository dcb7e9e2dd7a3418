/*
 * Runs the account information screen against the stub server as a signed-in member. Each test
 * edits a field or a tag and submits. It then checks either that the value comes back on a fresh
 * screen, or that a field error holds the screen open. open() is what every test uses, and it
 * returns only after the stored values have loaded.
 */
package com.dalrador.androidnative.base.activities;

import android.widget.EditText;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.testing.StubServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountInformationActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      // Each test starts from this member's session, so the loaded values below come from this
      // account.
      StubServer.signIn("member@example.com", "password123");
   }

   /** Opens the screen the way the account settings row does and waits for the stored values. */
   private AccountInformationActivity open() throws Exception {
      final AccountInformationActivity activity = Robolectric.buildActivity(AccountInformationActivity.class,
            AccountInformationActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      // The first name turning into "Sam" is what marks the stored values as loaded. Edits made
      // before that could be overwritten by the load.
      StubServer.waitFor(() -> "Sam".equals(field(activity, R.id.account_information_first_name).getText().toString()));
      return activity;
   }

   private static EditText field(AccountInformationActivity activity, int id) {
      return ((TextInputLayout) activity.findViewById(id)).getEditText();
   }

   @Test
   public void anEditedFieldIsSavedAndShownOnTheNextVisit() throws Exception {
      final AccountInformationActivity activity = open();
      field(activity, R.id.account_information_city).setText("Springfield");
      activity.findViewById(R.id.account_information_submit_button).performClick();
      // Finishing shows the save was accepted. The second open then reads the value back through
      // the server, not from this screen.
      StubServer.waitFor(activity::isFinishing);

      AccountInformationActivity again = open();
      assertEquals("Springfield", field(again, R.id.account_information_city).getText().toString());
   }

   @Test
   public void anInvalidValueShowsTheFieldsErrorAndTheScreenStays() throws Exception {
      final AccountInformationActivity activity = open();
      // "!!" is a value the ZIP check must reject, so submit shows an error instead of saving.
      field(activity, R.id.account_information_zip).setText("!!");
      activity.findViewById(R.id.account_information_submit_button).performClick();
      final TextInputLayout zip = activity.findViewById(R.id.account_information_zip);
      // The error may be set after the click returns, so the test waits for it before reading its
      // text.
      StubServer.waitFor(() -> zip.getError() != null);
      assertEquals("Enter a valid ZIP code.", zip.getError().toString());
      assertTrue(zip.isErrorEnabled());
      assertFalse(activity.isFinishing());
   }

   @Test
   public void aTagTypedAfterTheStoredTagsLoadIsSaved() throws Exception {
      final AccountInformationActivity activity = open();
      EditText tags = activity.findViewById(com.dalrador.androidnative.core.R.id.tags_token_edit_text_edit_text);
      // Typed only after open() has waited for the load, so the stored tags cannot replace the new
      // one.
      tags.setText("guitar ");
      activity.findViewById(R.id.account_information_submit_button).performClick();
      StubServer.waitFor(activity::isFinishing);

      AccountInformationActivity again = open();
      // A wait rather than an assertion, because the tags may arrive after the first name that
      // open() waits on.
      StubServer.waitFor(() -> again.getTags().contains("guitar"));
   }
}
