/*
 * Robolectric tests of the broadcast screen, run against the local server process that StubServer
 * starts for this class. Each test signs in as the member with camera and microphone granted, then
 * opens StreamBroadcastActivity through a setup controller and drives its views by hand. Results
 * are checked by asking the server's live search for the member's streams. Robolectric records
 * activities started for a result but never runs them, so the options and category screens are
 * built from those recorded intents and their results are handed back with receiveResult. The main
 * looper only moves forward inside StubServer.waitFor, so every asynchronous step is awaited
 * there.
 */
package com.dalrador.androidnative.streaming.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.responses.StreamSearchResponse;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamBroadcastActivityTest {
   /**
    * Started once before the first test and stopped after the last, so all tests in the class talk
    * to the same process.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signInWithCameraAndMicrophone() throws Exception {
      // With the choreographer paused, frame callbacks run only when the main looper's clock is
      // moved on, which waitFor does in steps of 50 ms.
      ShadowChoreographer.setPaused(true);
      // Any permission check the screen makes for these two now answers granted.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
      // Blocks until the login callback has set the membership and fails the test if the server
      // refuses; the session id read by liveStreamsOfMember comes from here.
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * Runs on every poll of the waitFor calls that use it, each time with the session id current at
    * that moment, and parses the body with the app's own Gson.
    */
   private static StreamSearchResponse liveStreamsOfMember() throws Exception {
      // The try-with-resources closes each response, so repeated polling does not leave bodies
      // open.
      try (Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder()
            .url(server.url() + "/streams/search/?filters=live&membership_id=11")
            .header("Authorization", "Bearer " + Dalrador.getSessionId()).build()).execute()) {
         return Dalrador.mGson.fromJson(response.body().string(), StreamSearchResponse.class);
      }
   }

   private ActivityController<StreamBroadcastActivity> broadcaster;

   /** Opened by class name from the streams list's broadcast button. */
   private StreamBroadcastActivity openBroadcaster() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "com.dalrador.androidnative.streaming.activities.StreamBroadcastActivity"));
      // setup() takes the activity through create, start and resume and makes it visible; the
      // controller is kept so it can be paused later.
      broadcaster = Robolectric.buildActivity(StreamBroadcastActivity.class, intent).setup();
      return broadcaster.get();
   }

   /** Leaving the screen stops a live stream's timer, whose ticks would reach later tests. */
   @After
   public void leaveTheBroadcaster() {
      if (broadcaster != null) {
         broadcaster.pause();
      }
   }

   @Test
   public void goingLivePutsTheTitledStreamOnline() throws Exception {
      final StreamBroadcastActivity activity = openBroadcaster();

      ((TextView) activity.findViewById(R.id.broadcast_description_field)).setText("Tailgate before kick-off");
      activity.findViewById(R.id.broadcast_go_live_button).performClick();

      // Polls the server for up to 15 s; a count other than exactly 1, including 2 or more, keeps
      // it waiting and ends in an AssertionError.
      StubServer.waitFor(() -> liveStreamsOfMember().data.size() == 1);
      // The text typed into the description field must come back from the server as the stream's
      // title.
      assertEquals("Tailgate before kick-off", liveStreamsOfMember().data.get(0).title);
   }

   @Test
   public void aCategoryPickedInTheOptionsGoesLiveWithTheStream() throws Exception {
      final StreamBroadcastActivity activity = openBroadcaster();
      activity.findViewById(R.id.broadcast_description_options_layout).performClick();
      // This call also takes the intent off Robolectric's queue; the same intent is passed to
      // receiveResult later so the result matches its request.
      Intent optionsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
      final StreamOptionsActivity options = Robolectric.buildActivity(StreamOptionsActivity.class, optionsIntent).setup().get();

      options.findViewById(R.id.stream_options_category_button).performClick();
      Intent categoryIntent = shadowOf(options).getNextStartedActivityForResult().intent;
      final StreamCategorySelectActivity categories = Robolectric.buildActivity(StreamCategorySelectActivity.class, categoryIntent).setup().get();
      final ListView list = categories.findViewById(R.id.category_list_view);
      // The categories come from the server, so the list is empty until its answer lands; the test
      // expects exactly two.
      StubServer.waitFor(() -> list.getAdapter().getCount() == 2);
      // Position 1 is the second category; the null view is enough for the list's item-click
      // listener here.
      list.performItemClick(null, 1, list.getAdapter().getItemId(1));
      assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
      // Delivers the category screen's own result intent to the options screen, as the platform
      // would on finishing.
      shadowOf(options).receiveResult(categoryIntent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
      // "Interviews" is the name of the second category picked at position 1, now shown on the
      // category button.
      assertEquals("Interviews", ((TextView) options.findViewById(R.id.stream_options_category_button)).getText().toString());

      ((TextView) options.findViewById(R.id.stream_options_title_edit_text)).setText("Post-match interviews");
      options.findViewById(R.id.stream_options_save_button).performClick();
      // No result data is passed back, so the broadcaster gets nothing from the intent; the next
      // line waits for it to fill the field with the saved title on its own.
      shadowOf(activity).receiveResult(optionsIntent, Activity.RESULT_OK, null);
      StubServer.waitFor(() -> "Post-match interviews".equals(((TextView) activity.findViewById(R.id.broadcast_description_field)).getText().toString()));

      activity.findViewById(R.id.broadcast_go_live_button).performClick();
      StubServer.waitFor(() -> liveStreamsOfMember().data.size() == 1);
      // Checks the category chosen in the options on the stream the server made live.
      assertEquals("Interviews", liveStreamsOfMember().data.get(0).category.name);
   }

   @Test
   public void aTitleTypedBeforeOpeningTheOptionsIsStillThereWhenTheyAreSaved() throws Exception {
      final StreamBroadcastActivity activity = openBroadcaster();
      // The broadcaster's settings are in before the member starts typing.
      final long loaded = System.currentTimeMillis() + 2000;
      // Each poll runs the looper 50 ms and sleeps 20 ms, so about 2 s of wall time moves the
      // looper clock roughly 1.4 s.
      StubServer.waitFor(() -> System.currentTimeMillis() > loaded);
      ((TextView) activity.findViewById(R.id.broadcast_description_field)).setText("Fans' questions");
      activity.findViewById(R.id.broadcast_description_options_layout).performClick();
      Intent optionsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
      final StreamOptionsActivity options = Robolectric.buildActivity(StreamOptionsActivity.class, optionsIntent).setup().get();
      // The options screen hides its progress bar once its data is in, and only then is saving
      // meaningful.
      StubServer.waitFor(() -> options.findViewById(R.id.stream_options_progress_bar).getVisibility() == View.GONE);

      options.findViewById(R.id.stream_options_save_button).performClick();
      shadowOf(activity).receiveResult(optionsIntent, Activity.RESULT_OK, null);
      // Checked straight after receiveResult with no wait, so the typed title must survive the
      // save and the result without a later overwrite.
      assertEquals("Fans' questions", ((TextView) activity.findViewById(R.id.broadcast_description_field)).getText().toString());
   }

   @Test
   public void refreshingTheCategoriesWhileTheyLoadListsEachCategoryOnce() throws Exception {
      // SIGSTOP freezes the server process, so the first category request hangs until the resume.
      server.pause();
      final StreamCategorySelectActivity categories = Robolectric.buildActivity(StreamCategorySelectActivity.class).setup().get();
      // The refresh is issued while the first load is still outstanding, giving two requests in
      // flight.
      shadowOf(categories).clickMenuItem(R.id.action_refresh);
      server.resume();
      final ListView list = categories.findViewById(R.id.category_list_view);
      StubServer.waitFor(() -> list.getAdapter().getCount() >= 2);
      final long later = System.currentTimeMillis() + 2000;
      // About 2 s more lets a late second answer arrive; had both answers been appended, the count
      // would rise above 2.
      StubServer.waitFor(() -> System.currentTimeMillis() > later);
      assertEquals(2, list.getAdapter().getCount());
   }
}
