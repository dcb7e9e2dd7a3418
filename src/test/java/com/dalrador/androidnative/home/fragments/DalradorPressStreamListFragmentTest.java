/*
 * Tests of home's second bottom navigation section and of article rows. A stream scheduled through
 * the API appears in the list and opens the stream viewer. An article fetched from the stub API
 * and bound to an `ArticleView` opens a detail screen showing its title and body. Helpers walk
 * view trees, make blocking OkHttp calls, and schedule a stream using a token from the password
 * grant.
 */
package com.dalrador.androidnative.home.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Article;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.activities.DalradorPressArticleDetailActivity;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.home.views.ArticleView;
import com.dalrador.androidnative.home.views.DrundpressStreamView;
import com.dalrador.androidnative.streaming.activities.StreamViewerActivity;
import com.dalrador.androidnative.testing.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DalradorPressStreamListFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // Frames run only as the clock advances, so the list lays out step by step while the tests
      // poll.
      ShadowChoreographer.setPaused(true);
   }

   /**
    * Walks the tree depth first, root before children, so matches come back in layout order, the
    * root included when it matches.
    */
   private static <T extends View> List<T> viewsOf(View root, Class<T> type) {
      List<T> found = new ArrayList<>();
      if (type.isInstance(root)) {
         found.add(type.cast(root));
      }
      if (root instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
         }
      }
      return found;
   }

   /**
    * Blocking call that returns the response body as a string; the response is closed afterwards.
    */
   private static String call(okhttp3.Request request) throws Exception {
      try (Response response = new OkHttpClient().newCall(request).execute()) {
         return response.body().string();
      }
   }

   /** A stream the member schedules beforehand, straight through the API. */
   private static void scheduleStream(String title) throws Exception {
      // The member's access token is read from the `access_token` field of the password-grant JSON
      // answer.
      String token = JsonParser.parseString(call(new okhttp3.Request.Builder().url(server.url() + "/oauth/token/")
            .post(new FormBody.Builder().add("grant_type", "password").add("username", "member@example.com")
                  .add("password", "password123").build()).build())).getAsJsonObject().get("access_token").getAsString();
      // Formatting in UTC keeps `scheduled_start` consistent with the UTC timezone sent alongside
      // it.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      // The start is 86400000 ms, or 24 hours, from now; the file part is a 16-byte body labelled
      // video/mp4.
      RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", title)
            .addFormDataPart("scheduled_start", format.format(new Date(System.currentTimeMillis() + 86400000L)))
            .addFormDataPart("scheduled_timezone", "UTC").addFormDataPart("duration", "600")
            .addFormDataPart("file", "match.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[16])).build();
      // The bearer token authorises creation; the answer body is not used.
      call(new okhttp3.Request.Builder().url(server.url() + "/streams/create/").header("Authorization", "Bearer " + token).post(form).build());
   }

   /**
    * Gives the first stream row whose title text equals title, or null when no such row is in the
    * tree.
    */
   private static DrundpressStreamView rowTitled(View root, String title) {
      for (DrundpressStreamView row : viewsOf(root, DrundpressStreamView.class)) {
         if (title.equals(((TextView) row.findViewById(R.id.drundpress_stream_title_text)).getText().toString())) {
            return row;
         }
      }
      return null;
   }

   @Test
   public void theStreamsTabListsStreamsAndARowOpensTheViewer() throws Exception {
      // The stream is scheduled before sign-in and before home is built, so the list's first load
      // already includes it.
      scheduleStream("Cup final build-up");
      StubServer.signIn("member@example.com", "password123");
      final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      ((ViewGroup) home.findViewById(R.id.home_bottom_navigation)).getChildAt(1).performClick();
      // The streams section is looked for inside the fragment container after the second
      // navigation item was clicked.
      final View root = home.findViewById(R.id.home_fragment_container);
      StubServer.waitFor(() -> {
         // Rows further down are laid out once the list is scrolled to them.
         RecyclerView list = viewsOf(root, RecyclerView.class).get(0);
         // The first `RecyclerView` found in tree order is the list; scrolling is skipped while it
         // has no adapter or no items.
         if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
         }
         return rowTitled(root, "Cup final build-up") != null;
      });

      // The row is looked up again rather than kept from the wait, and its click should start the
      // viewer.
      rowTitled(root, "Cup final build-up").performClick();
      Intent viewer = shadowOf(home).getNextStartedActivity();
      assertEquals(StreamViewerActivity.class.getName(), viewer.getComponent().getClassName());
   }

   @Test
   public void anArticleRowOpensTheWholeArticle() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      // Article 801 is fetched from the stub and mapped with the app's shared Gson, as the app
      // would map it.
      JsonObject json = JsonParser.parseString(call(new okhttp3.Request.Builder().url(server.url() + "/articles/801/").build())).getAsJsonObject();
      Article article = Dalrador.mGson.fromJson(json, Article.class);

      // The row is built directly with home as its context, so the click below is recorded on
      // home.
      ArticleView row = new ArticleView(home);
      row.setData(article);
      // Idling runs posted binding work, so the title is set before it is read.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertEquals("Season preview", ((TextView) row.findViewById(R.id.article_view_title)).getText().toString());
      row.performClick();
      Intent detail = shadowOf(home).getNextStartedActivity();
      assertEquals(DalradorPressArticleDetailActivity.class.getName(), detail.getComponent().getClassName());

      final DalradorPressArticleDetailActivity activity = Robolectric.buildActivity(DalradorPressArticleDetailActivity.class, detail).setup().get();
      final TextView body = activity.findViewById(R.id.article_detail_body_text);
      // The hidden progress bar marks the detail load as finished.
      StubServer.waitFor(() -> activity.findViewById(R.id.article_detail_progress_bar).getVisibility() == View.GONE);
      assertEquals("Season preview", ((TextView) activity.findViewById(R.id.article_detail_title_text)).getText().toString());
      // The body is trimmed before comparing, since leading or trailing whitespace in the shown
      // text is not part of the check.
      assertEquals("Everything you need to know about the new season.", body.getText().toString().trim());
   }
}
