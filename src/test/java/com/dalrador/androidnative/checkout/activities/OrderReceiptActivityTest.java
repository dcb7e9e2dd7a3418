package com.dalrador.androidnative.checkout.activities;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.OrderInformationResponse;
import com.dalrador.androidnative.core.Dalrador;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderReceiptActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void thePlacedOrdersReceiptShowsItsNumberAndItsItem() throws Exception {
      // The checkout of two wallpaper packs the order was placed from.
      Screens.putInCart(server, 3003, 2);
      String created = Screens.call(server, "/community/store/3003/orders/create/", "{\"quantity\":2,\"use_points\":true}");
      // Built as the review screen builds it from the order the server answered.
      final OrderInformationResponse order = Dalrador.mGson.fromJson(created, OrderInformationResponse.class);
      final OrderReceiptActivity activity = Robolectric.buildActivity(OrderReceiptActivity.class,
            OrderReceiptActivity.newIntent(RuntimeEnvironment.getApplication(), order.data, true)).setup().get();
      final TextView number = activity.findViewById(R.id.order_receipt_order_number_text);
      StubServer.waitFor(() -> order.data.orderNumber.contentEquals(number.getText()));
      assertEquals(1, ((ViewGroup) activity.findViewById(R.id.order_receipt_item_summary_container)).getChildCount());
      // A confirmation ends the checkout: the cart it showed is emptied.
      assertTrue(CheckoutInfo.getInstance().storeItems.isEmpty());
   }

   @Test
   public void closingAPastOrdersReceiptKeepsTheCheckoutInProgress() throws Exception {
      String created = Screens.call(server, "/community/store/3003/orders/create/", "{\"quantity\":1,\"use_points\":true}");
      OrderInformationResponse order = Dalrador.mGson.fromJson(created, OrderInformationResponse.class);
      // A scarf waits in the cart while the member looks back at the order from the history.
      Screens.putInCart(server, 3002, 1);
      // Built as the history list builds it for a tapped order.
      ActivityController<OrderReceiptActivity> controller = Robolectric.buildActivity(OrderReceiptActivity.class,
            OrderReceiptActivity.newIntent(RuntimeEnvironment.getApplication(), order.data, false)).setup();
      controller.get().findViewById(R.id.order_receipt_close_button_container).performClick();
      controller.pause().stop().destroy();
      assertEquals(1, CheckoutInfo.getInstance().storeItems.size());
   }
}
