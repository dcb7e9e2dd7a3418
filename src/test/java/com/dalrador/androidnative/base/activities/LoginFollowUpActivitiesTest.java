/*
 * Checks each screen that signing in can lead to before home: terms acceptance, email update,
 * password update, subscription choice and the walkthrough. Each test signs in on a real
 * LoginActivity with a username whose stub-server answer calls for one follow-up, builds that
 * follow-up from the intent login started for a result, and completes it. The follow-up's result
 * is then fed back to login through receiveResult, after which login must start HomeActivity;
 * mLogin holds the login screen between those steps. Two tests cover failures on the subscription
 * path: a refused card and a refused payment.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.SubscriptionPlanView;
import com.dalrador.androidnative.checkout.activities.BillingCardCreateActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.home.activities.LoginActivity;
import com.dalrador.androidnative.testing.StubServer;
import com.dalrador.androidnative.testing.ViewTexts;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens LoginActivity opens after a sign-in whose answer asks for more, each returning the
 * result that lets sign-in go on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFollowUpActivitiesTest {
   /**
    * One server for all tests here, which lets the unpaid-subscription test sign in twice and find
    * the same account state.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // Frame callbacks then run only as the main looper's clock advances.
      ShadowChoreographer.setPaused(true);
   }

   /**
    * The login screen of the current test, set by signInAndGetFollowUp and read when results are
    * handed back.
    */
   private LoginActivity mLogin;

   /** Signs in on the login screen and returns the follow-up it starts for a result. */
   private Intent signInAndGetFollowUp(String username) throws Exception {
      final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
      mLogin = login;
      // The register button turning visible is taken as the sign that the login form is ready for
      // input.
      StubServer.waitFor(() -> login.findViewById(com.dalrador.androidnative.home.R.id.register_button).getVisibility() == View.VISIBLE);
      ((EditText) login.findViewById(com.dalrador.androidnative.home.R.id.login_form_username_edit_text)).setText(username);
      ((EditText) login.findViewById(com.dalrador.androidnative.home.R.id.login_form_password_edit_text)).setText("password123");
      login.findViewById(com.dalrador.androidnative.home.R.id.email_sign_in_button).performClick();
      // Waits until login has started an activity for a result; peek leaves the entry queued so
      // the next line can take it.
      StubServer.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
      // getNext removes the entry, so a later peek sees only newer starts.
      return shadowOf(login).getNextStartedActivityForResult().intent;
   }

   /** Hands the follow-up's result back to the login screen, which should then open home. */
   private void assertLoginGoesHome(Intent request, Activity followUp) throws Exception {
      StubServer.waitFor(followUp::isFinishing);
      assertEquals(Activity.RESULT_OK, shadowOf(followUp).getResultCode());
      // Robolectric does not pass results between separately built activities, so the follow-up's
      // result intent is delivered to login by hand.
      shadowOf(mLogin).receiveResult(request, Activity.RESULT_OK, shadowOf(followUp).getResultIntent());
      Intent next = shadowOf(mLogin).getNextStartedActivity();
      assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
   }

   /**
    * Writes into the EditText inside a FormEditText wrapper; the id must name the wrapper, not the
    * inner field.
    */
   private static void type(Activity activity, int formEditTextId, String text) {
      ((FormEditText) activity.findViewById(formEditTextId)).getEditText().setText(text);
   }

   @Test
   public void acceptingTheTermsLetsSignInGoOn() throws Exception {
      // The username alone decides which follow-up the stub server's answer asks for; the next
      // line checks that choice.
      Intent request = signInAndGetFollowUp("terms@example.com");
      assertEquals(LoginAcceptTosActivity.class.getName(), request.getComponent().getClassName());
      LoginAcceptTosActivity tos = Robolectric.buildActivity(LoginAcceptTosActivity.class, request).setup().get();
      tos.findViewById(R.id.login_accept_tos_accept_button).performClick();
      assertLoginGoesHome(request, tos);
   }

   @Test
   public void updatingTheEmailLetsSignInGoOn() throws Exception {
      Intent request = signInAndGetFollowUp("newemail@example.com");
      assertEquals(LoginUpdateEmailActivity.class.getName(), request.getComponent().getClassName());
      LoginUpdateEmailActivity update = Robolectric.buildActivity(LoginUpdateEmailActivity.class, request).setup().get();
      type(update, R.id.change_email_new_email_layout, "robin@example.com");
      type(update, R.id.change_email_confirm_input_layout, "robin@example.com");
      shadowOf(update).clickMenuItem(R.id.menu_save_menu_item);
      assertLoginGoesHome(request, update);
   }

   @Test
   public void updatingThePasswordLetsSignInGoOn() throws Exception {
      Intent request = signInAndGetFollowUp("newpassword@example.com");
      assertEquals(LoginUpdatePasswordActivity.class.getName(), request.getComponent().getClassName());
      LoginUpdatePasswordActivity update = Robolectric.buildActivity(LoginUpdatePasswordActivity.class, request).setup().get();
      type(update, R.id.change_password_current_password_layout, "password123");
      type(update, R.id.change_password_new_password_layout, "brandnew123");
      type(update, R.id.change_password_retype_new_password_layout, "brandnew123");
      shadowOf(update).clickMenuItem(R.id.menu_save_menu_item);
      assertLoginGoesHome(request, update);
   }

   @Test
   public void anUnpaidSubscriptionIsRefusedAtTheCardAndAskedForAgainAtTheNextSignIn() throws Exception {
      Intent request = signInAndGetFollowUp("payer@example.com");
      assertEquals(SubscriptionSelectActivity.class.getName(), request.getComponent().getClassName());
      final SubscriptionSelectActivity select = Robolectric.buildActivity(SubscriptionSelectActivity.class, request).setup().get();
      final LinearLayout plans = select.findViewById(R.id.subscription_select_plan_container);
      // The stub server offers two plans; the wait ends once both rows are built.
      StubServer.waitFor(() -> plans.getChildCount() == 2);

      // Continue opens the card entry with the community's key, where no card is ever taken.
      ((SubscriptionPlanView) plans.getChildAt(0)).getRadioButton().performClick();
      select.findViewById(R.id.subscription_select_continue_button).performClick();
      Intent cardEntry = shadowOf(select).getNextStartedActivityForResult().intent;
      assertEquals(BillingCardCreateActivity.class.getName(), cardEntry.getComponent().getClassName());
      final BillingCardCreateActivity create = Robolectric.buildActivity(BillingCardCreateActivity.class, cardEntry).setup().get();
      type(create, com.dalrador.androidnative.checkout.R.id.billing_card_create_name_on_card_form_edit_text, "Pat Payer");
      type(create, com.dalrador.androidnative.checkout.R.id.billing_card_create_card_number_form_edit_text, "4242424242424242");
      type(create, com.dalrador.androidnative.checkout.R.id.billing_card_create_cvc_form_edit_text, "123");
      type(create, com.dalrador.androidnative.checkout.R.id.billing_card_create_expiration_month_form_edit_text, "12");
      // An expiry two years past the current calendar year keeps the card from looking expired in
      // whatever year the test runs.
      type(create, com.dalrador.androidnative.checkout.R.id.billing_card_create_expiration_year_form_edit_text,
            String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2));
      create.findViewById(com.dalrador.androidnative.checkout.R.id.billing_card_create_save_button_container).performClick();
      final String failed = create.getString(com.dalrador.androidnative.core.R.string.common__action_failed_snackbar_title);
      // Success is not expected here: the test waits for the generic action-failed text anywhere
      // in the window, then checks that the card screen stayed open.
      StubServer.waitFor(() -> ViewTexts.texts(create.getWindow().getDecorView()).contains(failed));
      assertFalse(create.isFinishing());

      // Leaving the plans signs out, and the next sign-in asks for the subscription again.
      shadowOf(mLogin).receiveResult(request, Activity.RESULT_CANCELED, null);
      // A cancelled follow-up makes login start itself again, clear the membership and finish.
      Intent next = shadowOf(mLogin).getNextStartedActivity();
      assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
      assertNull(Dalrador.getMembership());
      assertTrue(mLogin.isFinishing());
      // Empties mLogin's queue of activities started for a result; the loop body is empty because
      // each call removes one entry.
      while (shadowOf(mLogin).getNextStartedActivityForResult() != null) {
      }
      // A fresh sign-in with the same unpaid account is sent to plan selection once more.
      assertEquals(SubscriptionSelectActivity.class.getName(), signInAndGetFollowUp("payer@example.com").getComponent().getClassName());
   }

   @Test
   public void aPaymentTheServerRefusesLeavesTheSubscriptionUnpaid() throws Exception {
      // Signs in through the stub server alone, skipping the login screen, since only the
      // confirmation step is under test.
      StubServer.signIn("payer@example.com", "password123");
      final SubscriptionSelectActivity select = Robolectric.buildActivity(SubscriptionSelectActivity.class,
            SubscriptionSelectActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final LinearLayout plans = select.findViewById(R.id.subscription_select_plan_container);
      StubServer.waitFor(() -> plans.getChildCount() == 2);
      // Only last4 is set on this card; the token travels beside it as a separate argument.
      BillingCard card = new BillingCard();
      card.last4 = "4242";

      // Opened the way plan selection opens it once card entry returns a card and its token.
      SubscriptionConfirmationActivity confirm = Robolectric.buildActivity(SubscriptionConfirmationActivity.class,
            SubscriptionConfirmationActivity.newIntent(select, ((SubscriptionPlanView) plans.getChildAt(0)).getData(), card, "tok_payer", null)).setup().get();
      confirm.findViewById(R.id.subscription_confirmation_confirm_button).performClick();
      final String error = confirm.getString(R.string.error_create_community_subscription);
      // The server refuses the payment, which shows as a toast with the subscription error text.
      StubServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
      assertFalse(confirm.isFinishing());
      // The signed-in membership still has isPaymentRequired set after the refusal.
      assertTrue(Dalrador.getMembership().membership.isPaymentRequired);
   }

   @Test
   public void finishingTheWalkthroughLetsSignInGoOn() throws Exception {
      Intent request = signInAndGetFollowUp("walker@example.com");
      assertEquals(WalkthroughActivity.class.getName(), request.getComponent().getClassName());
      final WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, request).setup().get();
      // Skip is pressed only once it is enabled and the title has text, so the walkthrough's
      // content has loaded.
      StubServer.waitFor(() -> walkthrough.findViewById(R.id.walkthrough_skip_button).isEnabled()
            && ((android.widget.TextView) walkthrough.findViewById(R.id.walkthrough_title_text)).length() > 0);
      walkthrough.findViewById(R.id.walkthrough_skip_button).performClick();
      assertLoginGoesHome(request, walkthrough);
   }
}
