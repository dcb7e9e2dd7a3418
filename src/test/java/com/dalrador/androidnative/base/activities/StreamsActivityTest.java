/*
 * Checks two stream screens against the stub server. Each test starts the activity, waits until
 * the asynchronously loaded content appears, then looks for names from the server's data. The
 * marker screen is launched straight from its own intent, with a stream and a marker that carry
 * only ids.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;

import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.StreamMarker;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.Screens.find;
import static com.dalrador.androidnative.testing.Screens.text;
import static com.dalrador.androidnative.testing.Screens.start;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StreamsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void theStreamsScreenWithoutAGroupListsTheMembersOwnStreams() throws Exception {
      // The null second argument is the no-group case that the test's name describes.
      final StreamsActivity streams = start(StreamsActivity.class, StreamsActivity.newIntent(context, null));
      // Waiting for a StreamView first means the list has been filled before the title is looked
      // for.
      StubServer.waitFor(() -> find(streams.getWindow().getDecorView(),
            v -> v instanceof com.dalrador.androidnative.base.views.media.StreamView) != null);
      assertNotNull(text(streams, "Away day vlog"));
   }

   @Test
   public void aStreamMarkerListsTheMembersTaggedOnIt() throws Exception {
      // No screen starts this one; its own intent carries the member's recorded stream and its marker.
      Stream stream = new Stream();
      // Only the ids are set on the stream and the marker; every other field is left at its
      // default.
      stream.id = 1501;
      StreamMarker marker = new StreamMarker();
      marker.id = 1511;
      final Activity tagged = start(StreamMarkerListTaggedMembershipsActivity.class,
            StreamMarkerListTaggedMembershipsActivity.newIntent(context, stream, marker));
      // Only the first name is waited on. The second is asserted at once, so both must arrive in
      // the same load.
      StubServer.waitFor(() -> text(tagged, "Alex Rivers") != null);
      assertNotNull(text(tagged, "Jamie Friend"));
   }
}
