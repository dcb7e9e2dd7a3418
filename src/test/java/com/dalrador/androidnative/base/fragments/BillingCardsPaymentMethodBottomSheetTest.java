/*
 * Checks the billing cards list and setting a new default card. The test waits for the stub
 * server's three cards and opens the options sheet of a non-default card. It then taps
 * set-as-default and waits until the reloaded list shows that card as the default and the old one
 * as not.
 */
package com.dalrador.androidnative.base.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.BillingCardsActivity;
import com.dalrador.androidnative.checkout.views.UpdatePaymentMethodCardView;
import com.dalrador.androidnative.testing.StubServer;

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
public class BillingCardsPaymentMethodBottomSheetTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * Looks only at rows currently attached to the RecyclerView, matching the card id in each row's
    * data. Returns null when no attached row holds that id, for example while the list is
    * reloading.
    */
   private static UpdatePaymentMethodCardView card(RecyclerView list, String id) {
      for (int i = 0; i < list.getChildCount(); i++) {
         View row = list.getChildAt(i);
         if (row instanceof UpdatePaymentMethodCardView && id.equals(((UpdatePaymentMethodCardView) row).getData().id)) {
            return (UpdatePaymentMethodCardView) row;
         }
      }
      return null;
   }

   /**
    * The sheet is found by the fragment tag it is shown with, so this returns null until the sheet
    * has been added.
    */
   private static BillingCardsPaymentMethodBottomSheet sheet(BillingCardsActivity activity) {
      return (BillingCardsPaymentMethodBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("billing_card_options");
   }

   @Test
   public void theMembersCardsAreListedAndTheChosenOneBecomesTheDefault() throws Exception {
      // This class has no setup method, so the test pauses frames and signs in itself.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      final BillingCardsActivity activity = Robolectric.buildActivity(BillingCardsActivity.class,
            BillingCardsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final RecyclerView list = activity.findViewById(R.id.billing_cards_recycler_view);
      // The list is ready only once all three cards are laid out as rows.
      StubServer.waitFor(() -> list.getChildCount() == 3);
      assertTrue(card(list, "card_1001").getData().isDefault);
      assertFalse(card(list, "card_1002").getData().isDefault);

      card(list, "card_1002").findViewById(R.id.update_payment_method_card_content_options).performClick();
      // Both checks are needed, because the sheet can be added before its view is created.
      StubServer.waitFor(() -> sheet(activity) != null && sheet(activity).getView() != null);
      BillingCardsPaymentMethodBottomSheet sheet = sheet(activity);
      sheet.getView().findViewById(R.id.billing_cards_payment_method_bottom_sheet_set_as_default_view).performClick();

      // The list is read again from the server once the default has been saved.
      StubServer.waitFor(() -> card(list, "card_1002") != null && card(list, "card_1002").getData().isDefault);
      // This is checked after the wait, since the same reload clears the old default.
      assertFalse(card(list, "card_1001").getData().isDefault);
   }
}
