/*
 * Blocks the friend account straight through the request layer, then opens the blocked users
 * screen. It checks that the friend's row is listed and that the unblock button empties the list.
 * A fresh screen then shows that the server no longer lists the block. blockFriend waits for its
 * own success callback, so the block exists before the screen loads.
 */
package com.dalrador.androidnative.base.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlockedUsersActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * The membership id of the account shown as "Jamie Friend" below.
    */
   private static final int FRIEND_MEMBERSHIP_ID = 12;

   private static void blockFriend() throws Exception {
      // Set from the success callback and polled by waitFor, so the test moves on only after the
      // server accepted the block.
      final AtomicBoolean done = new AtomicBoolean();
      Request.post(RuntimeEnvironment.getApplication(), Endpoints.blockMembership(FRIEND_MEMBERSHIP_ID), null, new CustomHttpResponseHandler() {
         @Override
         protected void onSuccess(int statusCode, Headers headers, String response) {
            done.set(true);
         }

         @Override
         protected void onFailure(int statusCode, Headers headers, String response) {
            // A refused block raises an error with the status and body, so the cause of the
            // failure is visible.
            throw new AssertionError("block refused: " + statusCode + " " + response);
         }

         @Override
         protected void onFailureCompletion() {
         }
      });
      StubServer.waitFor(done::get);
   }

   private static BlockedUsersActivity open() {
      return Robolectric.buildActivity(BlockedUsersActivity.class,
            BlockedUsersActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
   }

   @Test
   public void aBlockedMemberIsListedAndUnblockingRemovesThem() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      blockFriend();

      final BlockedUsersActivity activity = open();
      final RecyclerView list = ((RecyclerLayout) activity.findViewById(R.id.blocked_users_recycler_layout)).getRecyclerView();
      // Exactly one row means the friend is the only blocked member.
      StubServer.waitFor(() -> list.getChildCount() == 1);
      View row = list.getChildAt(0);
      assertEquals("Jamie Friend", SettingsActivityTest.textOf(row.findViewById(R.id.blocked_user_row_display_name_text)));

      row.findViewById(R.id.blocked_user_row_unblock_button).performClick();
      // Unblocking is checked through the adapter's item count.
      StubServer.waitFor(() -> list.getAdapter().getItemCount() == 0);

      // A second visit reads the list again from the server.
      final BlockedUsersActivity again = open();
      final RecyclerLayout layout = again.findViewById(R.id.blocked_users_recycler_layout);
      // Waiting for the load to end first matters: an adapter that is still empty before loading
      // would pass the check below without proving anything.
      StubServer.waitFor(() -> !layout.isLoadingData());
      assertEquals(0, layout.getRecyclerView().getAdapter().getItemCount());
   }
}
