/*
 * Opens the billing cards screen for two stub server accounts. One has saved cards, and the list
 * is checked for its header row. The other has none, and the screen is checked for its no-content
 * text and an empty adapter. Each test signs in before opening, because the list depends on the
 * member.
 */
package com.dalrador.androidnative.base.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BillingCardsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void pauseFrames() {
      ShadowChoreographer.setPaused(true);
   }

   private static BillingCardsActivity open() {
      return Robolectric.buildActivity(BillingCardsActivity.class,
            BillingCardsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
   }

   @Test
   public void theSavedCardsAreListedUnderTheHeader() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      final BillingCardsActivity activity = open();
      final RecyclerView list = activity.findViewById(R.id.billing_cards_recycler_view);
      // Three rows, the first being the header whose title is checked below.
      StubServer.waitFor(() -> list.getChildCount() == 3);
      assertEquals(activity.getString(R.string.billing_cards_saved_cards_header),
            SettingsActivityTest.textOf(list.getChildAt(0).findViewById(R.id.billing_cards_header_title_text)));
   }

   @Test
   public void aMemberWithoutCardsSeesTheNoContentText() throws Exception {
      // This account has no saved cards, which drives the no-content branch.
      StubServer.signIn("friend@example.com", "password123");
      final BillingCardsActivity activity = open();
      final TextView noContent = activity.findViewById(R.id.billing_cards_no_content_text);
      // The text becomes visible only after the load, so the test waits before reading it.
      StubServer.waitFor(() -> noContent.getVisibility() == View.VISIBLE);
      assertEquals(activity.getString(R.string.billing_cards_no_content), noContent.getText().toString());
      // The adapter count of 0 confirms that the visible text is not hiding rows.
      assertEquals(0, ((RecyclerView) activity.findViewById(R.id.billing_cards_recycler_view)).getAdapter().getItemCount());
   }
}
