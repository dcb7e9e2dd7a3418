/*
 * Tests of registration started from the login screen. The first registers through to login's
 * result handling and email verification, and the second checks that a server rejection of the
 * email shows under its field. The third checks a missing name keeps the first page. The login
 * screen is built and waited on until its register button shows. `registrationIntent` clicks that
 * button and returns the for-result intent, which is also used to hand the result back to login.
 */
package com.dalrador.androidnative.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // Frames run only as the clock advances, so the form lays out step by step while tests poll.
      ShadowChoreographer.setPaused(true);
   }

   /**
    * Waits for the register button specifically, since these tests need registration to be open.
    */
   private LoginActivity openLogin() throws Exception {
      final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
      StubServer.waitFor(() -> login.findViewById(R.id.register_button).getVisibility() == View.VISIBLE);
      return login;
   }

   /** The intent the login screen's register button starts. */
   private static Intent registrationIntent(LoginActivity login) {
      login.findViewById(R.id.register_button).performClick();
      Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
      assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
      return intent;
   }

   private RegistrationActivity openRegistration(LoginActivity login) {
      return Robolectric.buildActivity(RegistrationActivity.class, registrationIntent(login)).setup().get();
   }

   private static void type(Activity activity, int id, String text) {
      ((EditText) activity.findViewById(id)).setText(text);
   }

   /**
    * Fills page 1 and clicks next without polling, so the page change is expected on the click
    * itself. Then it fills page 2 with the same password twice, ticks the terms box and submits.
    */
   private static void fillAndSubmit(RegistrationActivity activity, String email, String password) {
      type(activity, R.id.registration_form_first_name_edit_text, "Alex");
      type(activity, R.id.registration_form_last_name_edit_text, "Newcomer");
      activity.findViewById(R.id.registration_form_page_1_next_button).performClick();
      type(activity, R.id.registration_form_email_edit_text, email);
      type(activity, R.id.registration_form_password_edit_text, password);
      type(activity, R.id.registration_form_password_confirm_edit_text, password);
      ((CheckBox) activity.findViewById(R.id.registration_form_terms_checkbox)).setChecked(true);
      activity.findViewById(R.id.registration_form_submit_button).performClick();
   }

   @Test
   public void registeringCreatesTheAccountAndLoginAsksToVerifyIt() throws Exception {
      LoginActivity login = openLogin();
      // Kept so the result can be delivered back to login against this same request.
      Intent request = registrationIntent(login);
      final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, request).setup().get();
      fillAndSubmit(registration, "alex@example.com", "longenough1");
      // The activity finishing is the sign that the server accepted the registration.
      StubServer.waitFor(registration::isFinishing);

      ShadowActivity shadow = shadowOf(registration);
      assertEquals(Activity.RESULT_OK, shadow.getResultCode());
      Intent result = shadow.getResultIntent();
      // The result carries the registered email as its `username` extra, which login then passes
      // on to verification.
      assertEquals("alex@example.com", result.getStringExtra("username"));

      // The login screen takes the new credentials and opens email verification for them.
      shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
      Intent verify = shadowOf(login).getNextStartedActivity();
      assertEquals(VerifyEmailActivity.class.getName(), verify.getComponent().getClassName());
      assertEquals("alex@example.com", verify.getStringExtra("username"));

      // The account exists but is not verified yet: signing in with it asks for verification again.
      while (shadowOf(login).getNextStartedActivity() != null) {
      }
      // The loop above drained every earlier start, so the peek below sees only what this
      // verification result starts.
      shadowOf(login).receiveResult(verify, Activity.RESULT_OK, null);
      StubServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
      assertEquals(VerifyEmailActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void anEmailTheServerRefusesShowsItsMessageUnderTheEmailField() throws Exception {
      final RegistrationActivity registration = openRegistration(openLogin());
      fillAndSubmit(registration, "member@example.com", "longenough1");
      final TextView error = registration.findViewById(R.id.registration_form_email_error_text);
      StubServer.waitFor(() -> error.getVisibility() == View.VISIBLE);
      // The error text is the server's message, shown as is under the email field.
      assertEquals("An account with this email already exists.", error.getText().toString());
      // The screen stays open on a refused email.
      assertFalse(registration.isFinishing());
   }

   @Test
   public void aMissingNameKeepsTheFirstPage() throws Exception {
      RegistrationActivity registration = openRegistration(openLogin());
      // Next is clicked with both name fields empty.
      registration.findViewById(R.id.registration_form_page_1_next_button).performClick();
      assertEquals(View.VISIBLE, registration.findViewById(R.id.registration_form_first_name_error_text).getVisibility());
      // The second page must not become visible while the name is missing.
      assertTrue(registration.findViewById(R.id.registration_page_2_container).getVisibility() != View.VISIBLE);
   }
}
