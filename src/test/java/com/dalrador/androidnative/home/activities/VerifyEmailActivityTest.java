/*
 * Tests of the email verification screen. A login opened with credentials through
 * `LoginActivity.newIntent` starts verification, and continuing from it leads login to open home.
 * Resend shows a confirmation toast for a sign-up not yet verified and an error toast for an
 * account already verified. The unverified sign-up is made by posting the registration form
 * straight to the stub server with OkHttp.
 */
package com.dalrador.androidnative.home.activities;

import android.app.Activity;
import android.content.Intent;

import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyEmailActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      ShadowChoreographer.setPaused(true);
   }

   /** The login screen opened after registration with the new credentials opens verification. */
   private static LoginActivity loginAwaitingVerification(String username, String password) throws Exception {
      // The login built from this intent starts verification for a result during setup, which the
      // wait below detects.
      Intent intent = LoginActivity.newIntent(RuntimeEnvironment.getApplication(), username, password);
      final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
      StubServer.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
      return login;
   }

   @Test
   public void continuingAfterVerificationSignsInAndOpensHome() throws Exception {
      final LoginActivity login = loginAwaitingVerification("member@example.com", "password123");
      // Consuming the for-result record gives the request later used to deliver verification's
      // result back to login.
      Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
      assertEquals(VerifyEmailActivity.class.getName(), request.getComponent().getClassName());

      VerifyEmailActivity verify = Robolectric.buildActivity(VerifyEmailActivity.class, request).setup().get();
      verify.findViewById(R.id.verify_email_continue_button).performClick();
      // Continue finishes the screen with `RESULT_OK` at once, without a server round trip.
      assertTrue(verify.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

      // Drop the start of verification itself from the record of started screens.
      while (shadowOf(login).getNextStartedActivity() != null) {
      }
      // After the drain, the peek below sees only what login starts on receiving the verification
      // result.
      shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
      StubServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
      assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void resendingSendsANewLinkOnlyWhileTheEmailIsUnverified() throws Exception {
      // A sign up that has not been verified yet.
      FormBody form = new FormBody.Builder().add("first_name", "Kim").add("last_name", "Pending")
            .add("birthday_0", "1990").add("birthday_1", "0").add("birthday_2", "15").add("email", "kim@example.com")
            .add("password1", "longenough1").add("password2", "longenough1").add("terms", "on").build();
      // The form is posted to the stub's register endpoint; try-with-resources closes the
      // response.
      try (Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/register/").post(form).build()).execute()) {
         // 201 confirms the account was created, so resend has an unverified email to work with.
         assertEquals(201, response.code());
      }

      VerifyEmailActivity verify = Robolectric.buildActivity(VerifyEmailActivity.class,
            VerifyEmailActivity.newIntent(RuntimeEnvironment.getApplication(), "kim@example.com")).setup().get();
      // Resend for the just-created, unverified email should give the confirmation toast.
      verify.findViewById(R.id.verify_email_resend_button).performClick();
      final String resent = verify.getString(R.string.verify_email_resent);
      StubServer.waitFor(() -> resent.equals(ShadowToast.getTextOfLatestToast()));

      VerifyEmailActivity verified = Robolectric.buildActivity(VerifyEmailActivity.class,
            VerifyEmailActivity.newIntent(RuntimeEnvironment.getApplication(), "member@example.com")).setup().get();
      verified.findViewById(R.id.verify_email_resend_button).performClick();
      final String error = verified.getString(R.string.verify_email_resend_error);
      // The latest toast is polled, so the earlier confirmation toast does not satisfy this check.
      StubServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
   }
}
