/*
 * Tests the card form of the checkout's payment step, for a points bundle item put in the cart
 * before each test. An incomplete form shows the required fields error and starts nothing. A
 * complete form passes the local checks but its save fails, so the failure message appears, no
 * screen starts and the server's saved cards stay unchanged.
 */
package com.dalrador.androidnative.checkout.activities;

import android.view.View;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentInformationActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private PaymentInformationActivity mActivity;

   @Before
   public void openThePaymentStep() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      // A first-time buyer of a points bundle (paid by card, nothing shipped) is sent here by
      // CheckoutUtils.
      Screens.putInCart(server, 3301, 1);
      mActivity = Robolectric.buildActivity(PaymentInformationActivity.class,
            PaymentInformationActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
   }

   /**
    * Sets the field's text directly on the FormEditText found by id, with no key events.
    */
   private void type(int id, String text) {
      ((FormEditText) mActivity.findViewById(id)).setText(text);
   }

   @Test
   public void anIncompleteCardIsRefused() throws Exception {
      type(R.id.payment_info_name_on_card_form_edit_text, "Sam Member");
      mActivity.findViewById(R.id.payment_info_save_button_container).performClick();
      // An always-true condition ends the wait at its first check.
      StubServer.waitFor(() -> true);
      assertEquals(View.VISIBLE, mActivity.findViewById(R.id.payment_info_fill_out_required_fields_error_text).getVisibility());
      // peekNextStartedActivity reads without removing, so null here means the refused form
      // started no screen.
      assertNull(shadowOf(mActivity).peekNextStartedActivity());
   }

   @Test
   public void aCompleteCardIsNotAcceptedWithoutACardService() throws Exception {
      final View screen = mActivity.getWindow().getDecorView();
      // A snapshot of the saved cards, compared with a second fetch at the end to show nothing was
      // stored.
      String before = Screens.call(server, "/settings/billing/cards/", null);
      type(R.id.payment_info_name_on_card_form_edit_text, "Sam Member");
      type(R.id.payment_info_card_number_form_edit_text, "378282246310005");
      type(R.id.payment_info_cvc_form_edit_text, "123");
      Screens.pick(screen, mActivity.findViewById(R.id.payment_info_expiration_month_form_edit_text), "January");
      // Two years past the current year keeps the expiry in the future whenever the test runs: if
      // the current year is Y, the entry picked is Y + 2.
      String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2);
      Screens.pick(screen, mActivity.findViewById(R.id.payment_info_expiration_year_form_edit_text), year);
      // One click toggles the checkbox from its starting state.
      mActivity.findViewById(R.id.payment_info_same_as_shipping_checkbox).performClick();
      mActivity.findViewById(R.id.payment_info_save_button_container).performClick();

      // The card service stand-in answers unpaid, so the form says so and nothing is saved.
      final String failed = mActivity.getString(com.dalrador.androidnative.core.R.string.common__action_failed_snackbar_title);
      StubServer.waitFor(() -> Screens.find(screen, failed) != null);
      // GONE shows that the form passed its required field check before the save failed.
      assertEquals(View.GONE, mActivity.findViewById(R.id.payment_info_fill_out_required_fields_error_text).getVisibility());
      assertNull(shadowOf(mActivity).peekNextStartedActivity());
      assertEquals(before, Screens.call(server, "/settings/billing/cards/", null));
   }
}
