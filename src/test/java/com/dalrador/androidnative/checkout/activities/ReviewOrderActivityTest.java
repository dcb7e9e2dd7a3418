/*
 * Places orders from the review screen against the stub server. Each test fills the shared
 * CheckoutInfo with one item and, where needed, an address. It then opens the review screen, waits
 * for its state to load, and either slides the submit slider or checks what the screen offers.
 * Outcomes are read from started intents, toasts and the server's order history. The last test
 * recreates the screen, as a rotation would, before placing the order.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.ShippingInformation;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewOrderActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /** The address the shipping step leaves on the checkout. */
   private static void shipToSam() {
      // Each caller here runs this after putInCart, which clears the shipping info; run before it,
      // the address would be wiped.
      ShippingInformation address = new ShippingInformation();
      address.fullName = "Sam Member";
      address.addressLine1 = "1 Main Street";
      address.city = "Springfield";
      address.state = "IL";
      address.zip = "62701";
      address.country = "US";
      CheckoutInfo.getInstance().shippingInfo = address;
   }

   /**
    * Opens the review screen, waits until its slider is visible and then drags it to place the
    * order; the screen is returned so tests can read what it started.
    */
   private ReviewOrderActivity openAndSlide() throws Exception {
      final ReviewOrderActivity activity = Robolectric.buildActivity(ReviewOrderActivity.class,
            ReviewOrderActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final View slider = activity.findViewById(R.id.review_order_slider);
      // The slider may not be visible right after setup, so the drag waits for it.
      StubServer.waitFor(() -> slider.getVisibility() == View.VISIBLE);
      Screens.slide(slider);
      return activity;
   }

   @Test
   public void placingAPointsOrderOpensItsReceipt() throws Exception {
      Screens.putInCart(server, 3001, 1);
      shipToSam();
      final ReviewOrderActivity activity = openAndSlide();
      // The receipt starts only after the order call answers, so the test waits for any started
      // activity before reading it.
      StubServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      Intent receipt = shadowOf(activity).getNextStartedActivity();
      assertEquals(OrderReceiptActivity.class.getName(), receipt.getComponent().getClassName());
      String orders = Screens.call(server, "/store/history/orders/", null);
      // The response is passed as the failure message, so a failing check prints what the history
      // held.
      assertTrue(orders, orders.contains("\"Home Shirt\"") && orders.contains("\"shipping_address\":\"1 Main Street\""));
   }

   @Test
   public void aCardOrderIsRefusedWithTheAppsErrorAndKeepsNoOrder() throws Exception {
      // The review pre-selects the member's saved card; billing here never takes a payment.
      Screens.putInCart(server, 3004, 1);
      shipToSam();
      final ReviewOrderActivity activity = openAndSlide();
      final String error = activity.getString(R.string.checkout__place_order__error_message);
      // The error comes as a toast, and the wait ends when the latest toast carries exactly that
      // text.
      StubServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
      assertNull(shadowOf(activity).peekNextStartedActivity());
      String orders = Screens.call(server, "/store/history/orders/", null);
      // The refused card order must leave no Signed Cap order in the history.
      assertFalse(orders, orders.contains("\"Signed Cap\""));
   }

   @Test
   public void aShippedItemWithoutAnAddressOffersNoSliderButAsksForTheAddress() throws Exception {
      // No shipToSam here, because putInCart leaves the checkout with no shipping info.
      Screens.putInCart(server, 3002, 1);
      final ReviewOrderActivity activity = Robolectric.buildActivity(ReviewOrderActivity.class,
            ReviewOrderActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final View add = activity.findViewById(R.id.review_order_shipping_address_add_container);
      StubServer.waitFor(() -> add.getVisibility() == View.VISIBLE);
      assertEquals(View.GONE, activity.findViewById(R.id.review_order_slider).getVisibility());
      // Tapping the shipping section opens the shipping step to add an address.
      activity.findViewById(R.id.review_order_shipping_info_background_container).performClick();
      assertEquals(ShippingInformationActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void anOrderBeyondThePointsBalanceIsWarnedAndCannotBeSubmitted() throws Exception {
      // Five shirts cost 6,000 points; the member holds at most 5,000.
      Screens.putInCart(server, 3001, 5);
      shipToSam();
      final ReviewOrderActivity activity = Robolectric.buildActivity(ReviewOrderActivity.class,
            ReviewOrderActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final View warning = activity.findViewById(R.id.review_order_order_summary_points_warning_layout);
      StubServer.waitFor(() -> warning.getVisibility() == View.VISIBLE);
      // Over the balance, the slider stays hidden, so the order has no way to be submitted.
      assertEquals(View.GONE, activity.findViewById(R.id.review_order_slider).getVisibility());
   }

   @Test
   public void aPointsOrderPlacedAfterTheScreenTurnsClosesTheReview() throws Exception {
      Screens.putInCart(server, 3003, 1);
      // The controller is kept so the activity can be recreated below.
      ActivityController<ReviewOrderActivity> controller = Robolectric.buildActivity(ReviewOrderActivity.class,
            ReviewOrderActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
      // The turned screen's window attaches only once frames run.
      ShadowChoreographer.setPaused(false);
      StubServer.waitFor(() -> true);
      // recreate() destroys the activity and builds a new instance, as a configuration change
      // does, and every later lookup goes to that new instance.
      final ReviewOrderActivity activity = controller.recreate().get();
      // Frames are paused again so the rest of the test runs like the others.
      ShadowChoreographer.setPaused(true);
      final TextView balance = activity.findViewById(R.id.review_order_points_current_balance_text);
      // A non-empty balance text shows that the recreated screen has loaded its data before the
      // slide.
      StubServer.waitFor(() -> balance.length() > 0);
      Screens.slide(activity.findViewById(R.id.review_order_slider));
      // The test ends once the recreated review screen is finishing after the order.
      StubServer.waitFor(activity::isFinishing);
   }
}
