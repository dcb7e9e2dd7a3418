/*
 * A single Robolectric test that the broadcaster sees who joined its stream. The member goes live
 * from StreamBroadcastActivity, and the test then polls the server's live search with the friend's
 * saved session until the stream's key appears. Using that key, a separate socket.io client joins
 * as the friend. The test then waits for the broadcaster's viewer count to read one viewer and for
 * the opened viewer list to show the friend's name.
 */
package com.dalrador.androidnative.streaming.fragments;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.responses.StreamSearchResponse;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.activities.StreamBroadcastActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamViewersListFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      ShadowChoreographer.setPaused(true);
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
   }

   /**
    * Unlike the search in the viewer test, a matching TextView counts only if it is shown; a
    * hidden match gives false and the parent's loop goes on to its next child.
    */
   private static boolean shows(View view, String text) {
      if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
         return view.isShown();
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
   public void theBroadcasterSeesWhoJoinedTheStream() throws Exception {
      StubServer.signIn("friend@example.com", "password123");
      // Saved before the next signIn, which replaces the session Dalrador holds; the search and
      // the socket below act as the friend with it.
      final String friendSession = Dalrador.getSessionId();
      StubServer.signIn("member@example.com", "password123");

      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "com.dalrador.androidnative.streaming.activities.StreamBroadcastActivity"));
      final StreamBroadcastActivity activity = Robolectric.buildActivity(StreamBroadcastActivity.class, intent).setup().get();
      ((TextView) activity.findViewById(R.id.broadcast_description_field)).setText("Training session");
      activity.findViewById(R.id.broadcast_go_live_button).performClick();

      // A one-element array, because the lambda may only capture effectively final locals but must
      // still hand the key out.
      final String[] key = new String[1];
      StubServer.waitFor(() -> {
         try (Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder()
               .url(server.url() + "/streams/search/?filters=live&membership_id=11")
               .header("Authorization", "Bearer " + friendSession).build()).execute()) {
            StreamSearchResponse found = Dalrador.mGson.fromJson(response.body().string(), StreamSearchResponse.class);
            // An empty result leaves the key null, which keeps waitFor polling.
            key[0] = found.data.isEmpty() ? null : found.data.get(0).key;
         }
         return key[0] != null;
      });

      // The friend watches from another device.
      IO.Options options = new IO.Options();
      options.transports = new String[]{"websocket"};
      // A websocket-only transport and forceNew give this client its own connection, apart from
      // any socket the app opens in the same JVM.
      options.forceNew = true;
      final Socket viewer = IO.socket(server.url() + "/stream", options);
      viewer.on(Socket.EVENT_CONNECT, args -> {
         try {
            // Joins as the friend by sending the friend's session and the stream key; a
            // JSONException is wrapped because the listener cannot throw checked exceptions.
            viewer.emit("post connect", new JSONObject().put("session_id", friendSession).put("key", key[0]));
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      });
      viewer.connect();
      try {
         // The broadcaster finds its stream record a while after publishing, then counts viewers.
         final String oneViewer = activity.getResources().getQuantityString(R.plurals.common__streaming_viewers_count, 1, 1);
         StubServer.waitFor(() -> oneViewer.equals(((TextView) activity.findViewById(R.id.viewers_count_text)).getText().toString()));

         // Tapping the viewers icon opens the list fragment in its holder.
         activity.findViewById(R.id.viewers_icon_container).performClick();
         final View list = activity.findViewById(R.id.stream_broadcast_viewers_list_fragment_holder);
         StubServer.waitFor(() -> shows(list, "Jamie Friend"));
      } finally {
         // The finally block disconnects the extra client even when a wait fails, so it does not
         // outlive the test.
         viewer.disconnect();
      }
   }
}
