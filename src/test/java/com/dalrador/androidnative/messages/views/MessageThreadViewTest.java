/*
 * Opens the member's thread list, deletes its only thread through the row's options and the
 * confirmation dialog, then checks that both the visible rows and the adapter are empty. The test
 * waits for exactly one row, so it holds only while the signed-in member starts with a single
 * thread.
 */
package com.dalrador.androidnative.messages.views;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.messages.R;
import com.dalrador.androidnative.messages.activities.MessageThreadsActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static com.dalrador.androidnative.testing.Screens.tap;
import static com.dalrador.androidnative.testing.Screens.withText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageThreadViewTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signInAsMember() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void deletingAThreadFromItsOptionsTakesItOffTheList() throws Exception {
      final MessageThreadsActivity activity = Robolectric.buildActivity(MessageThreadsActivity.class).setup().get();
      final RecyclerView list = ((RecyclerLayout) activity.findViewById(R.id.message_threads_recycler_layout)).getRecyclerView();
      StubServer.waitFor(() -> list.getChildCount() == 1);

      list.getChildAt(0).findViewById(R.id.message_thread_more_content_options).performClick();
      final String delete = activity.getString(R.string.content_options_delete_message_thread);
      // Each part is checked before the next is used, since while the wait repeats there may be no
      // dialog yet, or the dialog may have no window.
      StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getWindow() != null
            && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete) != null);
      tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete));
      // The positive button confirms the deletion.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

      StubServer.waitFor(() -> list.getChildCount() == 0);
      // The adapter count is checked too, so an item left in the data but not drawn would fail.
      assertEquals(0, list.getAdapter().getItemCount());
   }
}
