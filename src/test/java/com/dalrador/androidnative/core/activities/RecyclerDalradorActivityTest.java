/*
 * Tests the paged list base through the blocked users screen, which starts with an empty list for
 * the signed-in member. The first test checks the settled empty state. The second blocks a member
 * with a direct HTTP call to the server rule, fires the refresh listener through pullDown, and
 * waits for a list of one. pullDown reaches the SwipeRefreshLayout's private listener by
 * reflection, because setRefreshing alone does not call the listener.
 */
package com.dalrador.androidnative.core.activities;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrador.androidnative.base.activities.BlockedUsersActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/**
 * The paged list activity base, as the blocked users screen uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerDalradorActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // A paused Choreographer runs frame callbacks only as Robolectric's clock moves, so the list
      // and its refresh spinner update during the waits.
      ShadowChoreographer.setPaused(true);
   }

   @Test
   public void anEmptyFirstPageShowsTheNoContentView() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      BlockedUsersActivity activity = Robolectric.buildActivity(BlockedUsersActivity.class,
            BlockedUsersActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final RecyclerLayout layout = activity.findViewById(R.id.blocked_users_recycler_layout);
      // Once the no-content view shows, an empty first page must also leave loading off, the
      // spinner stopped and pagination marked as ended.
      StubServer.waitFor(() -> layout.getNoContentView().getVisibility() == View.VISIBLE);
      assertEquals(false, layout.isLoadingData());
      assertEquals(false, layout.getSwipeRefreshLayout().isRefreshing());
      assertEquals(true, layout.getPaginationEnded());
   }

   @Test
   public void pullingDownReloadsTheListAndHidesTheNoContentView() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      BlockedUsersActivity activity = Robolectric.buildActivity(BlockedUsersActivity.class,
            BlockedUsersActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
      final RecyclerLayout layout = activity.findViewById(R.id.blocked_users_recycler_layout);
      StubServer.waitFor(() -> layout.getNoContentView().getVisibility() == View.VISIBLE);

      // Meanwhile the member blocks someone elsewhere.
      Request block = new Request.Builder().url(server.url() + "/account/memberships/21/blocked/create/")
            .header("Authorization", "Bearer " + com.dalrador.androidnative.core.request.Request.getAccessToken(activity))
            .header("X-Membership-Id", String.valueOf(Dalrador.getMembershipId()))
            .post(new FormBody.Builder().build()).build();
      // The call sends the same access token and membership id header as the app's own requests,
      // so the block counts for this member; a 200 is needed before refreshing means anything.
      try (Response response = new OkHttpClient().newCall(block).execute()) {
         assertEquals(200, response.code());
      }

      pullDown(layout.getSwipeRefreshLayout());
      // Waiting for both the end of loading and exactly one item keeps the check from reading the
      // list halfway through the reload.
      StubServer.waitFor(() -> !layout.isLoadingData() && layout.getRecyclerView().getAdapter().getItemCount() == 1);
      assertEquals(View.GONE, layout.getNoContentView().getVisibility());
      assertEquals(false, layout.getSwipeRefreshLayout().isRefreshing());
   }

   /** What the SwipeRefreshLayout does when the user pulls it down far enough: tells its listener. */
   private static void pullDown(SwipeRefreshLayout swipeRefreshLayout) throws Exception {
      // The field name "mListener" is a private detail of SwipeRefreshLayout; if it changed,
      // getDeclaredField would throw NoSuchFieldException.
      Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
      listener.setAccessible(true);
      // The spinner is set first, as a real pull does, so the check that refreshing has stopped
      // shows the activity turning it off after the reload.
      swipeRefreshLayout.setRefreshing(true);
      ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
   }
}
