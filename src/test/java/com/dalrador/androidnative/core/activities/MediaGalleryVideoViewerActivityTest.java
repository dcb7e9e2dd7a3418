/*
 * Checks that the video viewer, built from newIntent with a URI, sets that URI on its VideoView
 * and starts playback during setup. The shadow VideoView records the URI string and the last
 * playback state asked for.
 */
package com.dalrador.androidnative.core.activities;

import android.net.Uri;
import android.widget.VideoView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaGalleryVideoViewerActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Test
   public void opensPlayingTheVideoItIsHanded() {
      Uri video = Uri.parse("https://media.example/albums/5/clip.mp4");
      MediaGalleryVideoViewerActivity activity = Robolectric.buildActivity(MediaGalleryVideoViewerActivity.class,
            MediaGalleryVideoViewerActivity.newIntent(RuntimeEnvironment.getApplication(), video)).setup().get();

      VideoView videoView = activity.findViewById(R.id.media_gallery_video_viewer_video_view);
      // The shadow stores the URI as a string, so the string forms are compared.
      assertEquals(video.toString(), shadowOf(videoView).getVideoURIString());
      // START records that start() was called; under Robolectric this does not mean any video
      // actually plays.
      assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
   }
}
