/*
 * Drives the store item detail screen and the checkout screens it leads to. Each item is opened
 * through StoreActivity as a member would open it, and results are checked both in the UI and
 * through the stub server's history endpoints. Helpers find views by visible text, click the
 * nearest clickable ancestor, drag submit sliders, open the quantity bottom sheet and mark the
 * buyer as returning. Recreation tests save state from one controller and rebuild a new activity
 * from that state, checking that open sheets neither crash the screen nor come back.
 */
package com.dalrador.androidnative.drundstore.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.checkout.activities.OrderReceiptActivity;
import com.dalrador.androidnative.checkout.activities.ReviewOrderActivity;
import com.dalrador.androidnative.checkout.activities.ShippingInformationActivity;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.ShippingInformation;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.views.SizeOptionsView;
import com.dalrador.androidnative.testing.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreItemDetailActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      // CheckoutInfo is a singleton that no activity owns, so the cart and shipping info are reset
      // here to keep one test's checkout from carrying into the next.
      CheckoutInfo.getInstance().emptyCart();
      CheckoutInfo.getInstance().shippingInfo = null;
   }

   /**
    * Returns the first visible TextView with exactly this text, depth first; a hidden view hides
    * its whole subtree.
    */
   private static TextView find(View view, String text) {
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
         return (TextView) view;
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++) {
            TextView found = find(group.getChildAt(i), text);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /**
    * The text must be visible, since otherwise find returns null. The loop then climbs from the
    * TextView to the first ancestor with a click listener, and clicks it.
    */
   private static void clickText(View root, String text) {
      View view = find(root, text);
      while (!view.hasOnClickListeners()) {
         view = (View) view.getParent();
      }
      view.performClick();
   }

   /** Drags a submit slider's handle past its end. */
   static void slide(View slider) {
      // The handle is looked up by the core module's id, because the slider layout uses that id.
      View handle = slider.findViewById(com.dalrador.androidnative.core.R.id.store_submit_slider_icon_container);
      // All three events share the same downTime t, so they form a single gesture; the event times
      // step forward by 10 ms each.
      long t = SystemClock.uptimeMillis();
      handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
      // An x of 100000 is far past any screen width, so the move and release go beyond the
      // slider's end whatever its size; y stays 0.
      handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100000, 0, 0));
      handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100000, 0, 0));
   }

   /** Opens the store from the drawer's intent, picks the tab and taps the item, as a member does. */
   private StoreItemDetailActivity openItem(int tab, String name) throws Exception {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
            "com.dalrador.androidnative.drundstore.activities.StoreActivity"));
      StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
      ((TabLayout) store.findViewById(R.id.store_tab_layout)).getTabAt(tab).select();
      final View screen = store.getWindow().getDecorView();
      StubServer.waitFor(() -> find(screen, name) != null);
      clickText(screen, name);
      // The tap is recorded rather than launched, so the detail activity is built from this intent
      // and must be StoreItemDetailActivity.
      Intent detail = shadowOf(store).getNextStartedActivity();
      assertEquals(StoreItemDetailActivity.class.getName(), detail.getComponent().getClassName());
      final StoreItemDetailActivity activity = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup().get();
      // Waiting until the detail screen shows the item's name makes sure its data has loaded
      // before callers touch the screen.
      StubServer.waitFor(() -> find(activity.getWindow().getDecorView(), name) != null);
      return activity;
   }

   /** A returning buyer already has the address saved at the first checkout. */
   private static void setReturningBuyer() {
      // A value of 0 under this key marks a returning buyer; commit writes synchronously, so the
      // screen opened afterwards reads it at once.
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt("first_time_checkout_user", 0).commit();
      ShippingInformation address = new ShippingInformation();
      address.fullName = "Sam Member";
      address.addressLine1 = "1 Main Street";
      address.city = "Springfield";
      address.state = "IL";
      address.zip = "62701";
      address.country = "US";
      // Sets the saved address on the singleton, which setup otherwise resets to null before each
      // test.
      CheckoutInfo.getInstance().shippingInfo = address;
   }

   private static String get(String path) throws Exception {
      // Builds the request through the app's own getBaseRequest, so the history call carries what
      // the app adds to its requests; the body is returned as text.
      okhttp3.Request request = Request.getBaseRequest(RuntimeEnvironment.getApplication(),
            new okhttp3.Request.Builder().url(server.url() + path));
      try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
         return response.body().string();
      }
   }

   @Test
   public void tappingASizeSelectsItButTheUnavailableSizeStaysUnselected() throws Exception {
      StoreItemDetailActivity activity = openItem(0, "Home Shirt");
      ViewGroup sizes = activity.findViewById(R.id.store_item_detail_size_option_group);
      // Four size options are expected; index 2 is tapped as large and index 1 as medium.
      assertEquals(4, sizes.getChildCount());
      SizeOptionsView large = (SizeOptionsView) sizes.getChildAt(2);
      SizeOptionsView medium = (SizeOptionsView) sizes.getChildAt(1);
      large.performClick();
      StubServer.waitFor(large::isSelected);
      // Medium is the unavailable size, so tapping it must leave it unselected and large still
      // selected.
      medium.performClick();
      // The condition is always true; it only passes through waitFor once before checking that the
      // tap changed nothing.
      StubServer.waitFor(() -> true);
      assertFalse(medium.isSelected());
      assertTrue(large.isSelected());
   }

   /** Taps the quantity field and returns the selector sheet it opens. */
   private static Dialog openQuantitySelector(final StoreItemDetailActivity activity, FormEditText quantity) throws Exception {
      // The tap goes to the background view inside the FormEditText, not to the field itself,
      // because that view opens the selector.
      quantity.findViewById(com.dalrador.androidnative.core.R.id.form_edit_text_background_view).performClick();
      // The sheet is a DialogFragment found by its tag. The method waits for the fragment and then
      // returns its Dialog, whose window holds the choices.
      StubServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("store_quantity_selector_bottom_sheet") != null);
      return ((DialogFragment) activity.getSupportFragmentManager()
            .findFragmentByTag("store_quantity_selector_bottom_sheet")).getDialog();
   }

   @Test
   public void choosingAQuantityInTheSelectorShowsIt() throws Exception {
      final StoreItemDetailActivity activity = openItem(0, "Home Shirt");
      FormEditText quantity = activity.findViewById(R.id.store_item_detail_quantity_edit_text);
      Dialog sheet = openQuantitySelector(activity, quantity);
      // Asserts that the choices go up to at least 5 before "3" is tapped.
      assertNotNull(find(sheet.getWindow().getDecorView(), "5"));
      clickText(sheet.getWindow().getDecorView(), "3");
      // The expected text is the quantity placeholder formatted with 3, which is the exact string
      // the field must show.
      final String expected = activity.getString(R.string.store__listing__quantity_placeholder, 3);
      StubServer.waitFor(() -> expected.equals(quantity.getText()));
   }

   @Test
   public void theQuantitySelectorOpenWhenTheScreenIsRecreatedDoesNotCrashIt() throws Exception {
      // openItem is used only to get a real detail intent; a separate controller is built from it
      // so that its lifecycle can be driven step by step.
      Intent detail = openItem(0, "Home Shirt").getIntent();
      ActivityController<StoreItemDetailActivity> controller = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup();
      openQuantitySelector(controller.get(), controller.get().findViewById(R.id.store_item_detail_quantity_edit_text));
      Bundle state = new Bundle();
      // State is saved first, then the activity is paused, stopped and destroyed, in the order a
      // configuration change follows.
      controller.saveInstanceState(state).pause().stop().destroy();
      // setup(state) restores saved fragments, including the sheet's, so this is where a restored
      // sheet would crash.
      final StoreItemDetailActivity activity = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup(state).get();
      StubServer.waitFor(() -> find(activity.getWindow().getDecorView(), "Home Shirt") != null);
   }

   /**
    * Same steps as the test above, but it also asserts that the restored selector removed itself
    * because its choices were not kept.
    */
   @Test
   public void aQuantitySelectorRecreatedWithoutItsChoicesCloses() throws Exception {
      Intent detail = openItem(0, "Home Shirt").getIntent();
      ActivityController<StoreItemDetailActivity> controller = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup();
      openQuantitySelector(controller.get(), controller.get().findViewById(R.id.store_item_detail_quantity_edit_text));
      Bundle state = new Bundle();
      controller.saveInstanceState(state).pause().stop().destroy();
      final StoreItemDetailActivity activity = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup(state).get();
      StubServer.waitFor(() -> find(activity.getWindow().getDecorView(), "Home Shirt") != null);
      assertNull(activity.getSupportFragmentManager().findFragmentByTag("store_quantity_selector_bottom_sheet"));
   }

   @Test
   public void aPlacedBidDoesNotRepeatTheAuctionsTags() throws Exception {
      final StoreItemDetailActivity activity = openItem(2, "Match-worn Shirt");
      final ViewGroup tags = activity.findViewById(R.id.store_item_detail_tags_list);
      // The auction item starts with exactly one tag.
      assertEquals(1, tags.getChildCount());
      // The review screen sends this once the bid is kept.
      LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.dalrador.checkout.auction.bid.placed"));
      // The hidden place-bid button shows the broadcast was handled. The always-true wait then
      // passes through waitFor once more before the tags are counted again.
      StubServer.waitFor(() -> activity.findViewById(R.id.store_item_detail_auction_place_bid_button).getVisibility() != View.VISIBLE);
      StubServer.waitFor(() -> true);
      assertEquals(1, tags.getChildCount());
   }

   @Test
   public void aSizedItemShowsItsSizes() throws Exception {
      final StoreItemDetailActivity activity = openItem(0, "Home Shirt");
      // XL has to be visible among the item's sizes.
      StubServer.waitFor(() -> find(activity.getWindow().getDecorView(), "XL") != null);
   }

   @Test
   public void aCustomQuantityOfAThousandIsTaken() throws Exception {
      final StoreItemDetailActivity activity = openItem(0, "Home Shirt");
      FormEditText quantity = activity.findViewById(R.id.store_item_detail_quantity_edit_text);
      Dialog sheet = openQuantitySelector(activity, quantity);
      // Picks the custom row by its string resource title. The custom dialog is then the latest
      // dialog, so the wait ends once that dialog shows its button.
      clickText(sheet.getWindow().getDecorView(), activity.getString(R.string.store__listing__quantity_selector_bottom_sheet_custom_title));
      StubServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_store_custom_quantity_button) != null);
      Dialog custom = ShadowDialog.getLatestDialog();
      ((EditText) custom.findViewById(R.id.alert_dialog_store_custom_quantity_value_edit_text)).setText("1000");
      custom.findViewById(R.id.alert_dialog_store_custom_quantity_button).performClick();
      // A quantity of 1000 must be taken and shown in the same placeholder format as the choices
      // in the sheet.
      final String expected = activity.getString(R.string.store__listing__quantity_placeholder, 1000);
      StubServer.waitFor(() -> expected.equals(quantity.getText()));
   }

   @Test
   public void buyNowForAFirstTimeBuyerOfAShippedItemAsksForShipping() throws Exception {
      final StoreItemDetailActivity activity = openItem(0, "Home Shirt");
      activity.findViewById(R.id.store_item_detail_buy_now_button).performClick();
      // peekNextStartedActivity leaves the intent queued, and the next line removes it with
      // getNextStartedActivity.
      StubServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      assertEquals(ShippingInformationActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void buyNowSheetPlacesAPointsOrderForAReturningBuyer() throws Exception {
      // As a returning buyer with a saved address, Buy Now opens the confirm sheet instead of the
      // shipping form.
      setReturningBuyer();

      final StoreItemDetailActivity activity = openItem(0, "Scarf");
      activity.findViewById(R.id.store_item_detail_buy_now_button).performClick();
      // An AtomicReference lets the lambda hand the found fragment out. The wait needs both the
      // fragment and its Dialog, because the slider lives in the dialog.
      final AtomicReference<DialogFragment> sheet = new AtomicReference<>();
      StubServer.waitFor(() -> {
         sheet.set((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("buyNowBottomSheet"));
         return sheet.get() != null && sheet.get().getDialog() != null;
      });
      slide(sheet.get().getDialog().findViewById(R.id.store_buy_now_slider));
      StubServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      Intent receipt = shadowOf(activity).getNextStartedActivity();
      assertEquals(OrderReceiptActivity.class.getName(), receipt.getComponent().getClassName());
      // The receipt's "data" extra must name the item, and the server's order history must list it
      // too, which shows the server kept the order.
      assertTrue(receipt.getStringExtra("data").contains("\"Scarf\""));
      assertTrue(get("/store/history/orders/").contains("\"Scarf\""));
   }

   @Test
   public void theBuyNowSheetOpenWhenTheScreenIsRecreatedDoesNotCrashIt() throws Exception {
      setReturningBuyer();
      Intent detail = openItem(0, "Scarf").getIntent();
      // The controller is final so the lambdas below can read it.
      final ActivityController<StoreItemDetailActivity> controller = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup();
      StubServer.waitFor(() -> find(controller.get().getWindow().getDecorView(), "Scarf") != null);
      controller.get().findViewById(R.id.store_item_detail_buy_now_button).performClick();
      StubServer.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("buyNowBottomSheet") != null);
      Bundle state = new Bundle();
      controller.saveInstanceState(state).pause().stop().destroy();
      final StoreItemDetailActivity activity = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup(state).get();
      StubServer.waitFor(() -> find(activity.getWindow().getDecorView(), "Scarf") != null);
      // After recreation, the buy-now sheet must not come back.
      assertNull(activity.getSupportFragmentManager().findFragmentByTag("buyNowBottomSheet"));
   }

   @Test
   public void placingABidOnARunningAuctionIsKeptByTheServer() throws Exception {
      final StoreItemDetailActivity activity = openItem(2, "Stadium Tour for Two");
      ((FormEditText) activity.findViewById(R.id.store_item_detail_auction_bid_amount_button)).setText("2500");
      activity.findViewById(R.id.store_item_detail_auction_place_bid_button).performClick();
      StubServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      Intent review = shadowOf(activity).getNextStartedActivity();
      assertEquals(ReviewOrderActivity.class.getName(), review.getComponent().getClassName());

      final ReviewOrderActivity reviewActivity = Robolectric.buildActivity(ReviewOrderActivity.class, review).setup().get();
      // The slider is dragged only once it is visible, which means the review screen has finished
      // loading.
      StubServer.waitFor(() -> reviewActivity.findViewById(com.dalrador.androidnative.checkout.R.id.review_order_slider).getVisibility() == View.VISIBLE);
      slide(reviewActivity.findViewById(com.dalrador.androidnative.checkout.R.id.review_order_slider));
      StubServer.waitFor(() -> shadowOf(reviewActivity).peekNextStartedActivity() != null);
      Intent receipt = shadowOf(reviewActivity).getNextStartedActivity();
      assertEquals(OrderReceiptActivity.class.getName(), receipt.getComponent().getClassName());
      // The receipt is opened with is_bid set to true; the default of false makes a missing extra
      // fail.
      assertTrue(receipt.getBooleanExtra("is_bid", false));
      String bids = get("/store/history/bids/");
      // The bids body doubles as the failure message. The match is on the exact JSON text
      // "bid_points":2500 with no spaces.
      assertTrue(bids, bids.contains("\"bid_points\":2500"));
   }

   @Test
   public void aBidAboveThePointsBalanceOffersToBuyMorePoints() throws Exception {
      final StoreItemDetailActivity activity = openItem(2, "Match-worn Shirt");
      ((FormEditText) activity.findViewById(R.id.store_item_detail_auction_bid_amount_button)).setText("6000");
      activity.findViewById(R.id.store_item_detail_auction_place_bid_button).performClick();
      StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
      View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
      // The missing amount is 6000 minus the current balance, formatted with the default locale;
      // for example, a balance of 1500 gives "4,500" in an English locale.
      String missing = NumberFormat.getNumberInstance(Locale.getDefault()).format(6000 - CheckoutUtils.getCurrentPoints());
      assertNotNull(find(dialog, activity.getString(R.string.common__pts_suffix, missing)));
      // The test asserts right after the click with no wait, so the tap must start
      // PointsBundlesActivity at once.
      dialog.findViewById(R.id.alert_dialog_store_not_enough_points_button).performClick();
      assertEquals(PointsBundlesActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void aBidBelowTheStartingBidIsRefusedOnTheSpot() throws Exception {
      final StoreItemDetailActivity activity = openItem(2, "Match-worn Shirt");
      ((FormEditText) activity.findViewById(R.id.store_item_detail_auction_bid_amount_button)).setText("100");
      activity.findViewById(R.id.store_item_detail_auction_place_bid_button).performClick();
      final String warning = activity.getString(R.string.store__auction__insufficient_minimum_bid_title);
      StubServer.waitFor(() -> find(activity.getWindow().getDecorView(), warning) != null);
      assertNull(shadowOf(activity).peekNextStartedActivity());
   }
}
