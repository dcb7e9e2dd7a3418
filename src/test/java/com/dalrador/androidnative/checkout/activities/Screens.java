/*
 * Helpers the checkout tests share. They find and tap views by exact text, pick entries from a
 * selector field's drawer, drag a submit slider, call the stub server directly and start a
 * checkout of one item. find walks the view tree depth first, and clickText and pick build on it.
 * putInCart fetches the item through item and call, then resets the shared CheckoutInfo to hold
 * only that item.
 */
package com.dalrador.androidnative.checkout.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.testing.StubServer;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** Small helpers shared by the checkout screen tests. */
final class Screens {
   private Screens() {
   }

   /** The visible text view showing exactly the text, or null. */
   static TextView find(View view, String text) {
      // A view that is not VISIBLE hides its whole subtree, so nothing under it is searched.
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      // The match is exact: "Digital Wallpaper Pack" does not match "Digital Wallpaper Pack x2";
      // children are tried in order and the first hit wins.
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

   /** Taps the text, or the nearest ancestor that handles taps. */
   static void clickText(View root, String text) {
      View view = find(root, text);
      // Climbs from the matched text to the first ancestor with a click listener, so a row whose
      // label has none gets the tap on the row itself.
      while (!view.hasOnClickListeners()) {
         view = (View) view.getParent();
      }
      view.performClick();
   }

   /** Taps a selector field and picks the named entry from the drawer it opens. */
   static void pick(final View root, FormEditText field, final String entry) throws Exception {
      // The field's background view takes the tap that opens its drawer.
      field.findViewById(com.dalrador.androidnative.core.R.id.form_edit_text_background_view).performClick();
      // The drawer fills in after the tap, so the entry is waited for before it is tapped.
      StubServer.waitFor(() -> find(root, entry) != null);
      clickText(root, entry);
   }

   /** Drags a submit slider's handle past its end. */
   static void slide(View slider) {
      View handle = slider.findViewById(com.dalrador.androidnative.core.R.id.store_submit_slider_icon_container);
      long t = SystemClock.uptimeMillis();
      handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
      // An x of 100000 lies beyond any screen width, so the drag passes the slider's end; the
      // events are 10 ms apart and all stay at y 0.
      handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100000, 0, 0));
      handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100000, 0, 0));
   }

   /** Calls the stub server as the signed-in member. */
   static String call(StubServer server, String path, String jsonBody) throws Exception {
      okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(server.url() + path);
      // With a body the call is a JSON POST; without one the builder keeps OkHttp's default GET.
      if (jsonBody != null) {
         builder.post(RequestBody.create(MediaType.parse("application/json"), jsonBody));
      }
      okhttp3.Request request = Request.getBaseRequest(RuntimeEnvironment.getApplication(), builder);
      // A new client is made for each call, and try-with-resources closes the response after its
      // body is read.
      try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
         // The body is returned whatever the status code, so callers get error bodies as text.
         return response.body().string();
      }
   }

   static StoreItem item(StubServer server, int id) throws Exception {
      // For id 3001 this fetches "/store/3001/" and parses its "data" member as the item.
      JsonObject response = Dalrador.mGson.fromJson(call(server, "/store/" + id + "/", null), JsonObject.class);
      return Dalrador.mGson.fromJson(response.get("data"), StoreItem.class);
   }

   /** Starts a fresh checkout of one item, as the item's detail screen does before checkout. */
   static StoreItem putInCart(StubServer server, int id, int quantity) throws Exception {
      StoreItem storeItem = item(server, id);
      storeItem.selectedQuantity = quantity;
      // The cart, the shipping info and the payment info are all cleared, so any address a test
      // needs must be set afterwards.
      CheckoutInfo.getInstance().emptyCart();
      CheckoutInfo.getInstance().shippingInfo = null;
      CheckoutInfo.getInstance().paymentInfo = null;
      CheckoutInfo.getInstance().storeItems.add(storeItem);
      return storeItem;
   }
}
