/*
 * Tests the shipping step of checkout for a shipped points item placed in the cart before each
 * test. An address missing required fields shows the error, starts nothing and leaves the server's
 * saved addresses as they were. A complete address is saved on the server, and the step goes on to
 * the review screen. The last test opens the step on an address the checkout already holds,
 * recreates it as a rotation would, and expects the save to close the step.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Intent;
import android.view.View;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.ShippingInformation;
import com.dalrador.androidnative.core.views.FormEditText;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShippingInformationActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * Replaced by the recreated instance in the last test.
    */
   private ShippingInformationActivity mActivity;

   @Before
   public void openTheFirstCheckoutStep() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      // A first-time buyer of the (shipped, points) home shirt is sent here by CheckoutUtils.
      Screens.putInCart(server, 3001, 1);
      mActivity = Robolectric.buildActivity(ShippingInformationActivity.class,
            ShippingInformationActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
   }

   /**
    * Reads the field from mActivity at call time, so it follows the reassignment after a recreate;
    * text is set directly, with no key events.
    */
   private void type(int id, String text) {
      ((FormEditText) mActivity.findViewById(id)).setText(text);
   }

   @Test
   public void anAddressMissingRequiredFieldsIsRefused() throws Exception {
      // A snapshot of the saved addresses, used afterwards to show that the refused form stored
      // nothing.
      String before = Screens.call(server, "/settings/shipping-addresses/", null);
      type(R.id.shipping_info_full_name_form_edit_text, "Sam Member");
      type(R.id.shipping_info_city_form_edit_text, "Springfield");
      mActivity.findViewById(R.id.shipping_info_save_button_container).performClick();
      // An always-true condition ends the wait at its first check.
      StubServer.waitFor(() -> true);
      assertEquals(View.VISIBLE, mActivity.findViewById(R.id.shipping_info_fill_out_required_fields_error_text).getVisibility());
      assertNull(shadowOf(mActivity).peekNextStartedActivity());
      assertEquals(before, Screens.call(server, "/settings/shipping-addresses/", null));
   }

   @Test
   public void aCompleteAddressIsSavedAndTheCheckoutGoesOnToReview() throws Exception {
      type(R.id.shipping_info_full_name_form_edit_text, "Sam Member");
      type(R.id.shipping_info_address_line_one_form_edit_text, "1 Main Street");
      type(R.id.shipping_info_city_form_edit_text, "Springfield");
      type(R.id.shipping_info_state_form_edit_text, "IL");
      type(R.id.shipping_info_zip_code_form_edit_text, "62701");
      // The country is picked from the drawer by its shown name, and the server's copy checked
      // below stores it as "US".
      Screens.pick(mActivity.getWindow().getDecorView(),
            mActivity.findViewById(R.id.shipping_info_country_form_edit_text), "United States");
      mActivity.findViewById(R.id.shipping_info_save_button_container).performClick();

      // Saving goes through the server, so the test waits for the next screen to start before
      // reading it.
      StubServer.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
      Intent next = shadowOf(mActivity).getNextStartedActivity();
      assertEquals(ReviewOrderActivity.class.getName(), next.getComponent().getClassName());
      // The step also writes the address onto the shared CheckoutInfo that the review screen
      // reads.
      assertEquals("1 Main Street", CheckoutInfo.getInstance().shippingInfo.addressLine1);
      String saved = Screens.call(server, "/settings/shipping-addresses/", null);
      assertTrue(saved, saved.contains("\"street_address\":\"1 Main Street\"") && saved.contains("\"country\":\"US\""));
   }

   @Test
   public void anAddressChangedAfterTheScreenTurnsIsSavedAndTheStepCloses() throws Exception {
      // The review screen opens this step to change the address the checkout already holds.
      ShippingInformation address = new ShippingInformation();
      address.country = "US";
      CheckoutInfo.getInstance().shippingInfo = address;
      // Built with the newIntent that takes no flag, unlike the one in openTheFirstCheckoutStep.
      ActivityController<ShippingInformationActivity> controller = Robolectric.buildActivity(ShippingInformationActivity.class,
            ShippingInformationActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
      // The turned screen's window attaches only once frames run.
      ShadowChoreographer.setPaused(false);
      StubServer.waitFor(() -> true);
      // recreate() returns a new instance, and the field is reassigned so the typing below reaches
      // it.
      mActivity = controller.recreate().get();
      // Paused again so the rest runs like the other tests.
      ShadowChoreographer.setPaused(true);
      type(R.id.shipping_info_full_name_form_edit_text, "Sam Member");
      type(R.id.shipping_info_address_line_one_form_edit_text, "2 High Street");
      type(R.id.shipping_info_city_form_edit_text, "Springfield");
      type(R.id.shipping_info_state_form_edit_text, "IL");
      type(R.id.shipping_info_zip_code_form_edit_text, "62701");
      mActivity.findViewById(R.id.shipping_info_save_button_container).performClick();

      // The test ends once the step is finishing after the save.
      StubServer.waitFor(mActivity::isFinishing);
      // The held address now carries the typed street line.
      assertEquals("2 High Street", CheckoutInfo.getInstance().shippingInfo.addressLine1);
   }
}
