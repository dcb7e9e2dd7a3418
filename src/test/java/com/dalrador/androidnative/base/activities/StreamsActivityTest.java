package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.StreamMarker;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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


   private static View find(View view, java.util.function.Predicate<View> test) {
      if (view.isShown() && test.test(view)) {
         return view;
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   private static View text(Activity activity, String text) {
      return find(activity.getWindow().getDecorView(),
            v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
   }

   /** Taps the view, or the nearest parent that answers taps. */
   private static void tap(View view) {
      while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
         view = (View) view.getParent();
      }
      view.performClick();
   }

   private static <T extends Activity> T start(Class<T> type, Intent intent) {
      return Robolectric.buildActivity(type, intent).setup().get();
   }

   private static Intent nextStarted(Activity activity) throws Exception {
      StubServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      return shadowOf(activity).getNextStartedActivity();
   }

   @Test
   public void theStreamsScreenWithoutAGroupListsTheMembersOwnStreams() throws Exception {
      final StreamsActivity streams = start(StreamsActivity.class, StreamsActivity.newIntent(context, null));
      StubServer.waitFor(() -> find(streams.getWindow().getDecorView(),
            v -> v instanceof com.dalrador.androidnative.base.views.media.StreamView) != null);
      assertNotNull(text(streams, "Away day vlog"));
   }

   @Test
   public void aStreamMarkerListsTheMembersTaggedOnIt() throws Exception {
      // No screen starts this one; its own intent carries the member's recorded stream and its marker.
      Stream stream = new Stream();
      stream.id = 1501;
      StreamMarker marker = new StreamMarker();
      marker.id = 1511;
      final Activity tagged = start(StreamMarkerListTaggedMembershipsActivity.class,
            StreamMarkerListTaggedMembershipsActivity.newIntent(context, stream, marker));
      StubServer.waitFor(() -> text(tagged, "Alex Rivers") != null);
      assertNotNull(text(tagged, "Jamie Friend"));
   }
}
