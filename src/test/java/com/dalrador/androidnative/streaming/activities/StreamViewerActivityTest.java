/*
 * Robolectric tests of the stream viewer screen against the server StubServer starts for this
 * class. Each test first sets up server state over plain HTTP through call while signed in as the
 * friend, then signs in as the member and builds StreamViewerActivity from one of its newIntent
 * factories. One test sends a chat message through the live stream's chat. The other opens an
 * ended stream that kept a recording and follows the viewer to the recording screen. Since signIn
 * replaces the session that call sends, the order of signIn and call decides which account acts.
 */
package com.dalrador.androidnative.streaming.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.responses.StreamSearchResponse;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StreamViewerActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * One client is kept for every call a test makes.
    */
   private final OkHttpClient mClient = new OkHttpClient();

   @Before
   public void drawFramesAsTheClockMoves() {
      ShadowChoreographer.setPaused(true);
   }

   /**
    * Sends a GET, or a POST when a body is given, with whatever session id the last signIn left.
    * It fails the test, naming the path, on any non-2xx answer and otherwise returns the body as a
    * string.
    */
   private String call(String path, RequestBody body) throws Exception {
      okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(server.url() + path)
            .header("Authorization", "Bearer " + Dalrador.getSessionId());
      if (body != null) {
         request.post(body);
      }
      try (Response response = mClient.newCall(request.build()).execute()) {
         assertTrue(path, response.isSuccessful());
         return response.body().string();
      }
   }

   /**
    * Depth-first search that is true on the first TextView whose text contains the given text,
    * whether or not it is shown.
    */
   private static boolean shows(View view, String text) {
      if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

   @Test
   public void aViewerOfALiveStreamChatsThroughTheStreamChat() throws Exception {
      // The friend goes live.
      StubServer.signIn("friend@example.com", "password123");
      // The form posts "on" for the chat flag, as a checked HTML checkbox does.
      call("/settings/streams/dashboard/update/", new FormBody.Builder()
            .add("title", "Warm-up from the stands").add("is_chat_enabled", "on").build());

      StubServer.signIn("member@example.com", "password123");
      StreamSearchResponse live = Dalrador.mGson.fromJson(call("/streams/search/?filters=live&membership_id=12", null), StreamSearchResponse.class);
      // Exactly one live stream for that fixed membership id must exist before the viewer opens
      // it.
      assertEquals(1, live.data.size());

      final StreamViewerActivity activity = Robolectric.buildActivity(StreamViewerActivity.class,
            StreamViewerActivity.newIntent(RuntimeEnvironment.getApplication(), live.data.get(0))).setup().get();
      final EditText chat = activity.findViewById(R.id.stream_viewer_chat_edit_text);
      // Sending needs the chat socket; the text stays in the field until it is connected.
      chat.setText("Great seats!");
      // Taps send on every poll; taps before the chat socket connects leave the text in place, and
      // the first tap after it connects clears the field and ends the wait.
      StubServer.waitFor(() -> {
         activity.findViewById(R.id.stream_viewer_chat_send_icon).performClick();
         return chat.getText().length() == 0;
      });
      final View messages = activity.findViewById(R.id.chat_messages_recycler_view);
      // The sent message must come back into the message list, not only leave the field.
      StubServer.waitFor(() -> shows(messages, "Great seats!"));
   }

   @Test
   public void anEndedRecordedStreamOpensTheRecordingInstead() throws Exception {
      // The friend streams with a recording, then goes live again, which ends the first stream.
      StubServer.signIn("friend@example.com", "password123");
      call("/settings/streams/dashboard/update/", new FormBody.Builder().add("title", "Open training").add("keep_recording", "on").build());
      // Taken while the first stream is still live, so data.get(0) is the first stream whose id
      // the viewer opens later.
      StreamSearchResponse first = Dalrador.mGson.fromJson(call("/streams/search/?filters=live&membership_id=12", null), StreamSearchResponse.class);
      call("/settings/streams/dashboard/update/", new FormBody.Builder().add("title", "Second half").build());

      StubServer.signIn("member@example.com", "password123");
      final StreamViewerActivity activity = Robolectric.buildActivity(StreamViewerActivity.class,
            StreamViewerActivity.newIntent(RuntimeEnvironment.getApplication(), first.data.get(0).id, -1, false)).setup().get();
      // The viewer must give up on the ended stream by finishing itself.
      StubServer.waitFor(activity::isFinishing);

      android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
      // The activity it started in its place must be the recording screen.
      assertEquals(com.dalrador.androidnative.base.activities.RecordedStreamViewerActivity.class.getName(), next.getComponent().getClassName());
      android.app.Activity recorded = Robolectric.buildActivity(com.dalrador.androidnative.base.activities.RecordedStreamViewerActivity.class, next).setup().get();
      // The recording screen, built from that intent, shows the first stream's title and makes its
      // video view visible.
      assertEquals("Open training", ((TextView) recorded.findViewById(com.dalrador.androidnative.base.R.id.recorded_stream_viewer_title_text)).getText().toString());
      assertEquals(View.VISIBLE, recorded.findViewById(com.dalrador.androidnative.base.R.id.recorded_stream_viewer_video_view).getVisibility());
   }
}
