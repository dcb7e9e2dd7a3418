/*
 * Checks the order and bid history screens against the stub server. Each test first creates an
 * order or a bid through a direct server call. It then opens the history with the same explicit
 * intent the profile rows use, and reads or taps rows found by their exact text. The last two
 * tests share one helper that stalls the server, closes and destroys the screen while its request
 * is pending, and waits for the loading to end.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /** The intent of the profile's "my orders" and "my bids" rows. */
   private static Intent historyIntent(boolean bids) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The extra is added only for bids, so an intent without it opens the order history.
      if (bids) {
         intent.putExtra("is_bids", true);
      }
      // The component is named by its class name string rather than by the class literal.
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
            "com.dalrador.androidnative.checkout.activities.OrderHistoryActivity"));
      return intent;
   }

   /** Opens the history the way the profile's "my orders" and "my bids" rows do. */
   private OrderHistoryActivity openHistory(boolean bids) {
      return Robolectric.buildActivity(OrderHistoryActivity.class, historyIntent(bids)).setup().get();
   }

   @Test
   public void pastOrdersAreListedAndOpenTheirReceipt() throws Exception {
      // Places one points order for item 3003 directly on the server, so the history has a row to
      // show.
      Screens.call(server, "/community/store/3003/orders/create/", "{\"quantity\":1,\"use_points\":true}");
      final OrderHistoryActivity activity = openHistory(false);
      final View screen = activity.getWindow().getDecorView();
      StubServer.waitFor(() -> Screens.find(screen, "Digital Wallpaper Pack") != null);
      Screens.clickText(screen, "Digital Wallpaper Pack");
      Intent receipt = shadowOf(activity).getNextStartedActivity();
      assertEquals(OrderReceiptActivity.class.getName(), receipt.getComponent().getClassName());
      // A receipt opened from the order history must not carry the is_bid flag as true.
      assertFalse(receipt.getBooleanExtra("is_bid", false));
   }

   @Test
   public void bidHistoryListsPlacedBidsOnly() throws Exception {
      Screens.call(server, "/community/store/3202/bids/create/", "{\"bid_points\":2100}");
      final View screen = openHistory(true).getWindow().getDecorView();
      StubServer.waitFor(() -> Screens.find(screen, "Stadium Tour for Two") != null);
      // The server is shared across the class, so an order of the wallpaper pack may already
      // exist; it must still not appear among the bids.
      assertNull(Screens.find(screen, "Digital Wallpaper Pack"));
   }

   /**
    * Opens the history while the server is held still, as a stalled network would, leaves it at
    * once, and waits until the request gives up and its failure reaches the closed screen.
    */
   private void leaveBeforeTheHistoryFails(boolean bids) throws Exception {
      server.pause();
      try {
         ActivityController<OrderHistoryActivity> controller = Robolectric.buildActivity(OrderHistoryActivity.class, historyIntent(bids)).setup();
         final RecyclerLayout list = controller.get().findViewById(R.id.order_history_recycler_layout);
         // finish() is called before the lifecycle teardown, so the activity is already finishing
         // when it is paused, stopped and destroyed.
         controller.get().finish();
         controller.pause().stop().destroy();
         // Ends once the failed request has cleared the list's loading flag; an exception raised
         // on the closed screen fails the test instead.
         StubServer.waitFor(() -> !list.isLoadingData());
      } finally {
         server.resume();
      }
   }

   @Test
   public void anOrderHistoryThatFailsAfterTheMemberLeftDoesNotCrash() throws Exception {
      leaveBeforeTheHistoryFails(false);
   }

   @Test
   public void aBidHistoryThatFailsAfterTheMemberLeftDoesNotCrash() throws Exception {
      leaveBeforeTheHistoryFails(true);
   }
}
