/*
 * Robolectric tests of the screen where a checkout's payment card is chosen. Before each test the
 * member signs in, item 3004 goes into the cart through the class-wide server rule, and the
 * activity is built from its own newIntent factory. Setup then waits until the saved-card
 * container has children. Each test clicks views and checks one outcome: the finish state, result
 * code and stored payment; the toast shown when no card is chosen; or the activity started next.
 */
package com.dalrador.androidnative.checkout.activities;

import android.app.Activity;
import android.view.ViewGroup;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.views.UpdatePaymentMethodCardView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatePaymentMethodActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private UpdatePaymentMethodActivity mActivity;
   private ViewGroup mCards;

   @Before
   public void openFromTheReviewScreen() throws Exception {
      // Pausing the Choreographer makes frame callbacks run only as Robolectric's clock advances
      // rather than at once, so layout and animation steps happen while the test waits.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      // The review screen of a card-paid item opens this screen to pick the payment.
      Screens.putInCart(server, 3004, 1);
      mActivity = Robolectric.buildActivity(UpdatePaymentMethodActivity.class,
            UpdatePaymentMethodActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      mCards = mActivity.findViewById(R.id.update_payment_info_saved_cards_container);
      // The saved cards arrive after setup has returned, and the first test reads child 0, so this
      // wait is what guarantees at least one card exists.
      StubServer.waitFor(() -> mCards.getChildCount() > 0);
   }

   @Test
   public void choosingASavedCardMakesItTheCheckoutsPayment() throws Exception {
      UpdatePaymentMethodCardView card = (UpdatePaymentMethodCardView) mCards.getChildAt(0);
      card.performClick();
      mActivity.findViewById(R.id.update_payment_info_save_button_container).performClick();
      assertTrue(mActivity.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
      // The checkout's payment lives in the CheckoutInfo singleton, so the chosen card's id must
      // be found there, not only in the activity's result.
      assertEquals(card.getData().id, CheckoutInfo.getInstance().paymentInfo.id);
   }

   @Test
   public void savingWithNoCardChosenAsksToSelectOne() throws Exception {
      mActivity.findViewById(R.id.update_payment_info_save_button_container).performClick();
      // Without a selection the save button only shows the error toast, so the screen must stay
      // open.
      assertEquals(mActivity.getString(R.string.checkout__update_payment__no_card_selected_error), ShadowToast.getTextOfLatestToast());
      assertFalse(mActivity.isFinishing());
   }

   @Test
   public void addingANewCardOpensTheCardForm() throws Exception {
      mActivity.findViewById(R.id.update_payment_method_add_new_card_layout).performClick();
      // The card form is only requested here; the test reads the class name from the intent that
      // would start it.
      assertEquals(PaymentInformationActivity.class.getName(),
            shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
   }
}
