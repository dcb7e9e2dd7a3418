/*
 * Robolectric tests of the login screen against the stub server. A stored account's credentials
 * lead to home, and a wrong password shows the invalid-credentials toast and starts nothing.
 * `signIn` builds the activity, waits for the form, fills it and submits.
 */
package com.dalrador.androidnative.home.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
   /**
    * Class rule: a single stub server for both tests.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // The login screen lays itself out again after every layout, so frames must not all run at once.
      ShadowChoreographer.setPaused(true);
   }

   /**
    * Returns right after the click without waiting; callers poll for whatever the submission leads
    * to.
    */
   private LoginActivity signIn(String username, String password) throws Exception {
      final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
      // Setup looks up the community and open registration before the form is usable.
      StubServer.waitFor(() -> activity.findViewById(R.id.register_button).getVisibility() == View.VISIBLE
            || activity.findViewById(R.id.request_access_button).getVisibility() == View.VISIBLE);
      ((EditText) activity.findViewById(R.id.login_form_username_edit_text)).setText(username);
      ((EditText) activity.findViewById(R.id.login_form_password_edit_text)).setText(password);
      // The submit click fires only once the form has been made usable by the wait above.
      activity.findViewById(R.id.email_sign_in_button).performClick();
      return activity;
   }

   @Test
   public void signingInWithAStoredAccountOpensHome() throws Exception {
      final LoginActivity activity = signIn("member@example.com", "password123");
      // Peeking leaves the intent in the record, so the next line can still take it.
      StubServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      Intent next = shadowOf(activity).getNextStartedActivity();
      assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
   }

   @Test
   public void aWrongPasswordShowsTheInvalidCredentialsError() throws Exception {
      final LoginActivity activity = signIn("member@example.com", "wrong-password");
      final String expected = activity.getString(R.string.error_login_failed_invalid_credentials);
      StubServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
      // A null peek means the failed sign-in started no activity.
      assertEquals(null, shadowOf(activity).peekNextStartedActivity());
   }
}
