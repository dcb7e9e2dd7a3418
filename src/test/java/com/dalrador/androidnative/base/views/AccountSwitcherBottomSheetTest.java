/*
 * Drives the home screen through a whole account switch. A signed-in admin opens the profile tab
 * and then the account switcher sheet, and picks the community row. The app then restarts home as
 * the community, and the restarted home's drawer switches back to the member account. Each step
 * waits on the stub server or on view state before the next tap, because the screens and the sheet
 * fill in after their taps. Restarts are checked through the intents Robolectric records on the
 * application, rather than by following them.
 */
package com.dalrador.androidnative.base.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.activities.HomeActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSwitcherBottomSheetTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // With the choreographer paused, frame callbacks wait for the looper clock to advance
      // instead of running as soon as they are posted.
      ShadowChoreographer.setPaused(true);
   }

   @Test
   public void anAdminSwitchesToActingAsTheCommunityAndBack() throws Exception {
      StubServer.signIn("admin@example.com", "password123");
      final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      // The profile tab holds the switch account button that shows the sheet.
      ((ViewGroup) home.findViewById(R.id.home_bottom_navigation)).getChildAt(3).performClick();
      StubServer.waitFor(() -> home.findViewById(com.dalrador.androidnative.profile.R.id.profile_switch_account_button) != null);
      home.findViewById(com.dalrador.androidnative.profile.R.id.profile_switch_account_button).performClick();
      StubServer.waitFor(() -> {
         // The check holds only when a fragment is added under this tag, its view exists and the
         // community row is visible. The null checks come first, so the chain never calls into a
         // missing fragment or view.
         Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("account_switcher_bottom_sheet_tag");
         return sheet != null && sheet.getView() != null
               && sheet.getView().findViewById(com.dalrador.androidnative.base.R.id.account_switcher_community_actor_container).getVisibility() == View.VISIBLE;
      });
      View sheet = home.getSupportFragmentManager().findFragmentByTag("account_switcher_bottom_sheet_tag").getView();
      sheet.findViewById(com.dalrador.androidnative.base.R.id.account_switcher_community_actor_row).performClick();
      StubServer.waitFor(Dalrador::isUsingAsCommunity);
      // getNextStartedActivity removes the start it returns from the application's queue, so the
      // later check on the switch back reads the next restart.
      Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

      assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

      // The drawer of the restarted home offers the way back to the member account.
      HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
      View backToMember = restarted.findViewById(R.id.left_nav_drawer_switch_to_user_account_view);
      assertEquals(View.VISIBLE, backToMember.getVisibility());
      backToMember.performClick();
      // Asserted with no wait, so the switch back takes effect within the click itself.
      assertTrue(Dalrador.isUsingAsMember());
      assertEquals(HomeActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
   }
}
