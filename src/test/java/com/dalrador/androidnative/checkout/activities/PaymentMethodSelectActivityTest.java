/*
 * Follows the change payment method row from the update payment screen to the payment method
 * select screen. With Google Pay not ready, the test checks that its option is hidden and that the
 * card option opens the card form.
 */
package com.dalrador.androidnative.checkout.activities;

import android.view.View;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodSelectActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void withGooglePayNotReadyOnlyTheCardOptionIsOfferedAndOpensTheCardForm() throws Exception {
      UpdatePaymentMethodActivity update = Robolectric.buildActivity(UpdatePaymentMethodActivity.class,
            UpdatePaymentMethodActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
      update.findViewById(R.id.update_payment_method_change_payment_method_layout).performClick();
      // The select screen is built from the intent the update screen started, so it gets whatever
      // extras that tap put on it.
      final PaymentMethodSelectActivity activity = Robolectric.buildActivity(PaymentMethodSelectActivity.class,
            shadowOf(update).getNextStartedActivity()).setup().get();
      final View googlePay = activity.findViewById(R.id.payment_method_select_google_pay_view);
      // The Google Pay view's visibility can change after setup, so the test waits until it is
      // GONE rather than asserting at once.
      StubServer.waitFor(() -> googlePay.getVisibility() == View.GONE);
      activity.findViewById(R.id.payment_method_select_credit_card_view).performClick();
      assertEquals(PaymentInformationActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
   }
}
