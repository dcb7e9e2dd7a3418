package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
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
public class AlbumContentDetailActivityTest {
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
   public void anAlbumItemOpensWithItsPagerTakesALikeAndAComment() throws Exception {
      final Activity albums = start(AlbumsActivity.class, AlbumsActivity.newIntent(context, null));
      StubServer.waitFor(() -> text(albums, "Match day") != null);
      tap(text(albums, "Match day"));
      Intent albumIntent = nextStarted(albums);
      final Activity album = start(AlbumDetailActivity.class, albumIntent);
      StubServer.waitFor(() -> find(album.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && v.hasOnClickListeners()) != null);
      find(album.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && v.hasOnClickListeners()).performClick();
      Intent contentIntent = nextStarted(album);
      assertEquals(AlbumContentDetailActivity.class.getName(), contentIntent.getComponent().getClassName());

      final Activity content = start(AlbumContentDetailActivity.class, contentIntent);
      StubServer.waitFor(() -> text(content, "Kick-off") != null);
      ((androidx.viewpager.widget.ViewPager) content.findViewById(R.id.album_content_detail_view_pager)).setCurrentItem(1);
      StubServer.waitFor(() -> text(content, "The winning goal") != null);

      content.findViewById(R.id.album_content_detail_action_bar_like_view).performClick();
      StubServer.waitFor(() -> text(content, "1 like") != null);

      content.findViewById(R.id.album_content_detail_action_bar_comment_view).performClick();
      EditText comment = (EditText) find(content.findViewById(R.id.album_content_detail_comment_edit_text), v -> v instanceof EditText);
      comment.setText("What a goal!");
      content.findViewById(R.id.album_content_comment_send_icon).performClick();
      StubServer.waitFor(() -> text(content, "What a goal!") != null && comment.getText().length() == 0);
   }
}
