/*
 * Checks switching communities against the stub server, with each test signed in as a different
 * account. Picking a row in the switcher changes the current membership during the click. It also
 * restarts HomeActivity on a cleared task, and the restarted home shows the chosen community. An
 * account with a single membership is offered a join action instead. A community joined just
 * before appears in the switcher afterwards. Rows are counted as CommunityView instances anywhere
 * under the content view.
 */
package com.dalrador.androidnative.base.modules.communityswitcher;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.CommunityJoinActivity;
import com.dalrador.androidnative.core.Dalrador;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunitySwitcherActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * Only the choreographer is set up here. Sign-in is left to each test, because each test uses
    * its own account.
    */
   @Before
   public void drawFramesAsTheClockMoves() {
      ShadowChoreographer.setPaused(true);
   }

   /**
    * Collects every view of the given type, the root included, checking each view before its
    * children, so nested matches are all found.
    */
   private static <T extends View> List<T> viewsOf(View root, Class<T> type) {
      List<T> found = new ArrayList<>();
      if (type.isInstance(root)) {
         found.add(type.cast(root));
      }
      if (root instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
         }
      }
      return found;
   }

   /**
    * The wait is for an exact row count, not a minimum. For example, rows = 1 is met only when
    * exactly one CommunityView is present.
    */
   private static CommunitySwitcherActivity openSwitcherWithRows(final int rows) throws Exception {
      final CommunitySwitcherActivity switcher = Robolectric.buildActivity(CommunitySwitcherActivity.class,
            CommunitySwitcherActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final View root = switcher.findViewById(android.R.id.content);
      StubServer.waitFor(() -> viewsOf(root, CommunityView.class).size() == rows);
      return switcher;
   }

   private static String nameShownBy(CommunityView row) {
      return ((TextView) row.findViewById(R.id.community_view_display_name_text)).getText().toString();
   }

   @Test
   public void pickingACommunityRestartsHomeOnThatMembership() throws Exception {
      StubServer.signIn("switcher@example.com", "password123");
      // Recorded so the test can show that the switch changes the membership id.
      int before = Dalrador.getMembershipId();
      CommunitySwitcherActivity switcher = openSwitcherWithRows(1);
      CommunityView row = viewsOf(switcher.findViewById(android.R.id.content), CommunityView.class).get(0);
      assertEquals("Riverside Supporters", nameShownBy(row));

      // The membership checks follow the click with no wait, so the switch must complete inside
      // the click handler.
      row.performClick();
      assertEquals("Riverside Supporters", Dalrador.getMembership().community.name);
      assertTrue(Dalrador.getMembershipId() != before);
      Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
      // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so screens built on the previous
      // membership are not kept.
      assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

      // The restarted home runs on the chosen membership.
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
      // The header id comes from the home module's R, not from this module's R.
      TextView header = home.findViewById(com.dalrador.androidnative.home.R.id.left_nav_drawer_community_header_community_display_name);
      assertEquals("Riverside Supporters", header.getText().toString());
   }

   @Test
   public void withOneMembershipTheSwitcherOffersToJoinACommunity() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      // Home is built with Robolectric's default intent, because only its drawer is used here.
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      home.findViewById(com.dalrador.androidnative.home.R.id.left_nav_drawer_switch_community_view).performClick();
      // The switcher is built from the intent that the drawer's switch-community view started.
      final CommunitySwitcherActivity switcher = Robolectric.buildActivity(CommunitySwitcherActivity.class,
            shadowOf(home).getNextStartedActivity()).setup().get();
      final TextView button = switcher.findViewById(R.id.no_content_action_button);
      // The no-content button becomes visible only after the load, so the test waits for it before
      // comparing its label with the join screen's title.
      StubServer.waitFor(() -> button.isShown());
      assertEquals(switcher.getString(R.string.title_activity_community_join), button.getText().toString());
   }

   @Test
   public void aJoinedCommunityCanThenBeSwitchedTo() throws Exception {
      StubServer.signIn("joiner@example.com", "password123");
      final CommunityJoinActivity join = Robolectric.buildActivity(CommunityJoinActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), CommunityJoinActivity.class)).setup().get();
      final RecyclerView list = join.findViewById(R.id.community_join_recycler_view);
      // Both conditions are needed, because the adapter can hold items before any row has been
      // laid out to click.
      StubServer.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
      int offered = list.getAdapter().getItemCount();
      list.getChildAt(0).findViewById(R.id.community_join_row_join_button).performClick();
      // The toast is used as the sign that the join request has completed.
      StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
      // The joined community leaves the list of offers, so the count drops by exactly one.
      assertEquals(offered - 1, list.getAdapter().getItemCount());

      // Afterwards the switcher must show exactly one community row for this account.
      openSwitcherWithRows(1);
   }
}
