/*
 * Checks the conversation screen in both directions between two members. Helpers open the thread
 * list by component class name, find the first attached row of a given view type in a
 * RecyclerLayout's list, search a view tree for an exact text, and open the first thread once a
 * message row shows. One test sends from the screen, then signs in as the other member and reads
 * the preview in their thread list. The other test posts as the first member over HTTP while the
 * second member has the thread open, and waits for the message to appear.
 */
package com.dalrador.androidnative.messages.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.messages.R;
import com.dalrador.androidnative.messages.views.MessageThreadView;
import com.dalrador.androidnative.messages.views.MessageView;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageThreadDetailsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      ShadowChoreographer.setPaused(true);
   }

   /** The thread list as the profile's Messages row opens it (by class name). */
   private static MessageThreadsActivity openThreadList() throws Exception {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "com.dalrador.androidnative.messages.activities.MessageThreadsActivity"));
      final MessageThreadsActivity activity = Robolectric.buildActivity(MessageThreadsActivity.class, intent).setup().get();
      // The list counts as loaded once at least one thread row is attached to the recycler.
      StubServer.waitFor(() -> firstChild(recycler(activity, R.id.message_threads_recycler_layout), MessageThreadView.class) != null);
      return activity;
   }

   private static RecyclerView recycler(android.app.Activity activity, int id) {
      // The id must belong to a RecyclerLayout, otherwise the cast fails.
      return ((RecyclerLayout) activity.findViewById(id)).getRecyclerView();
   }

   /**
    * Only children currently attached to the RecyclerView are scanned, not every adapter item.
    * Returns null when none is of the type, which is what the wait conditions test for.
    */
   private static <T extends View> T firstChild(RecyclerView recyclerView, Class<T> type) {
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
         if (type.isInstance(recyclerView.getChildAt(i))) {
            return type.cast(recyclerView.getChildAt(i));
         }
      }
      return null;
   }

   /**
    * Searches the view tree depth-first for a TextView whose whole text equals the given string,
    * so part of the text, such as its first word alone, does not match.
    */
   private static boolean shows(View view, String text) {
      if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
         return true;
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
               return true;
            }
         }
      }
      return false;
   }

   private static MessageThreadDetailsActivity openFirstThread(MessageThreadsActivity list) throws Exception {
      // Assumes a thread row is attached, as openThreadList waits for; otherwise the click throws
      // a NullPointerException.
      firstChild(recycler(list, R.id.message_threads_recycler_layout), MessageThreadView.class).performClick();
      Intent details = shadowOf(list).getNextStartedActivity();
      final MessageThreadDetailsActivity activity = Robolectric.buildActivity(MessageThreadDetailsActivity.class, details).setup().get();
      // Returns only once the conversation shows at least one message row.
      StubServer.waitFor(() -> firstChild(recycler(activity, R.id.message_thread_details_recycler_layout), MessageView.class) != null);
      return activity;
   }

   @Test
   public void aSentMessageShowsInTheOtherMembersThreadList() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      final MessageThreadDetailsActivity details = openFirstThread(openThreadList());

      ((EditText) details.findViewById(R.id.message_thread_details_edit_text)).setText("Kick-off is at eight.");
      details.findViewById(R.id.message_thread_details_send_icon).performClick();
      final RecyclerView messages = recycler(details, R.id.message_thread_details_recycler_layout);
      StubServer.waitFor(() -> shows(messages, "Kick-off is at eight."));
      // A successful send also empties the input field.
      assertEquals("", ((EditText) details.findViewById(R.id.message_thread_details_edit_text)).getText().toString());

      // After switching to the other member, the first row of their thread list must show the sent
      // text as its preview.
      StubServer.signIn("friend@example.com", "password123");
      MessageThreadsActivity friendsList = openThreadList();
      MessageThreadView row = firstChild(recycler(friendsList, R.id.message_threads_recycler_layout), MessageThreadView.class);
      assertEquals("Kick-off is at eight.", ((TextView) row.findViewById(R.id.message_thread_preview_text)).getText().toString());
   }

   @Test
   public void aMessageTheOtherMemberSendsArrivesOverTheSocket() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      // The first member's session id is kept before the second sign-in, so the HTTP post below
      // acts as that member while the app runs as the second.
      String memberSession = Dalrador.getSessionId();
      StubServer.signIn("friend@example.com", "password123");
      final MessageThreadDetailsActivity details = openFirstThread(openThreadList());
      final RecyclerView messages = recycler(details, R.id.message_thread_details_recycler_layout);
      // The thread id comes from the id extra of the intent that opened the conversation.
      String threadId = details.getIntent().getStringExtra("id");

      // The member sends from another device while the friend has the conversation open; it is
      // sent again until the friend's socket has joined the conversation.
      OkHttpClient client = new OkHttpClient();
      boolean arrived = false;
      // Makes up to eight posts. After each post it polls up to forty times, each poll advancing
      // the main looper 50 ms and sleeping 25 ms of real time, so about a second of real waiting
      // per post. Both loops stop as soon as the text shows.
      for (int attempt = 0; attempt < 8 && !arrived; attempt++) {
         try (Response response = client.newCall(new okhttp3.Request.Builder()
               .url(server.url() + "/messages/threads/messages/create/")
               .header("Authorization", "Bearer " + memberSession)
               .post(new FormBody.Builder().add("thread_id", threadId).add("text", "Parking is full, take the tram.").build())
               .build()).execute()) {
            assertEquals(201, response.code());
         }
         for (int i = 0; i < 40 && !arrived; i++) {
            // idleFor runs main-looper tasks that come due in the advanced time, and the real
            // sleep leaves time for work on other threads to post such tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            arrived = shows(messages, "Parking is full, take the tram.");
         }
      }
      assertTrue(arrived);
   }
}
