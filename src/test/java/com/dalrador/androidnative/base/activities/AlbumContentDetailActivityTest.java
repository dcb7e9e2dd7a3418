/*
 * Walks the album screens as a signed-in member, from the album list to an album to its first
 * item. The walk yields the intent that opens that item. open() waits until the item's page and
 * its album are loaded, and comment() sends a comment and waits for it to be listed. Each test
 * acts on an item and then starts a new screen from the same intent. The counts it then checks are
 * read back from the stub server.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import static com.dalrador.androidnative.testing.Screens.find;
import static com.dalrador.androidnative.testing.Screens.text;
import static com.dalrador.androidnative.testing.Screens.tap;
import static com.dalrador.androidnative.testing.Screens.start;
import static com.dalrador.androidnative.testing.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumContentDetailActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      // The likes, comments and shares below are made by this member.
      StubServer.signIn("member@example.com", "password123");
   }

   /** Albums, then the "Match day" album, then its first item: the intent that opens the item. */
   private Intent firstMatchDayItem() throws Exception {
      // The album list opens with null as its second argument.
      final Activity albums = start(AlbumsActivity.class, AlbumsActivity.newIntent(context, null));
      StubServer.waitFor(() -> text(albums, "Match day") != null);
      tap(text(albums, "Match day"));
      // The tap only records an intent, so each next screen is built from it with start.
      Intent albumIntent = nextStarted(albums);
      final Activity album = start(AlbumDetailActivity.class, albumIntent);
      // The first clickable ImageView in tree order is taken as the first album item. The wait
      // covers its arrival from the server.
      StubServer.waitFor(() -> find(album.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && v.hasOnClickListeners()) != null);
      find(album.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && v.hasOnClickListeners()).performClick();
      Intent contentIntent = nextStarted(album);
      // Guards the walk itself: if the tap opened a different screen, the tests fail here and not
      // later on.
      assertEquals(AlbumContentDetailActivity.class.getName(), contentIntent.getComponent().getClassName());
      return contentIntent;
   }

   /** Opens the item and waits for its first page and for its album, which liking, commenting and sharing need. */
   private static Activity open(Intent item) throws Exception {
      final Activity content = start(AlbumContentDetailActivity.class, item);
      // mAlbum is read by name through reflection, so renaming that field breaks this wait.
      StubServer.waitFor(() -> text(content, "Kick-off") != null && ReflectionHelpers.getField(content, "mAlbum") != null);
      return content;
   }

   /** Comments on the item shown and waits until the comment is listed. */
   private static void comment(Activity content, String text) throws Exception {
      content.findViewById(R.id.album_content_detail_action_bar_comment_view).performClick();
      // The comment box is looked up inside its container, since the EditText is not found by its
      // own id here.
      EditText comment = (EditText) find(content.findViewById(R.id.album_content_detail_comment_edit_text), v -> v instanceof EditText);
      comment.setText(text);
      content.findViewById(R.id.album_content_comment_send_icon).performClick();
      // Waiting on both the comment being listed and the box being cleared means the send has
      // finished before the next step.
      StubServer.waitFor(() -> text(content, text) != null && comment.getText().length() == 0);
   }

   @Test
   public void anAlbumItemOpensWithItsPagerTakesALikeAndAComment() throws Exception {
      final Activity content = open(firstMatchDayItem());
      ((androidx.viewpager.widget.ViewPager) content.findViewById(R.id.album_content_detail_view_pager)).setCurrentItem(1);
      StubServer.waitFor(() -> text(content, "The winning goal") != null);

      content.findViewById(R.id.album_content_detail_action_bar_like_view).performClick();
      StubServer.waitFor(() -> text(content, "1 like") != null);

      comment(content, "What a goal!");
   }

   @Test
   public void anItemOpenedAgainShowsItsLikesAndCommentsAndTheMembersOwnLike() throws Exception {
      Intent item = firstMatchDayItem();
      final Activity content = open(item);
      content.findViewById(R.id.album_content_detail_action_bar_like_view).performClick();
      comment(content, "Here we go");

      // A new screen from the same intent has no state from the first one, so the counts and the
      // like state come from the server.
      final Activity again = start(AlbumContentDetailActivity.class, item);
      final TextView like = again.findViewById(R.id.album_content_detail_action_bar_like_text);
      // The like text matching membership_liked shows the member's own like, not just a count of
      // one.
      StubServer.waitFor(() -> text(again, "1 like") != null && text(again, "1 comment") != null
            && again.getString(R.string.membership_liked).contentEquals(like.getText()));
   }

   @Test
   public void anItemSharedThroughItsShareScreenShowsOneShareWhenOpenedAgain() throws Exception {
      Intent item = firstMatchDayItem();
      final Activity content = open(item);
      content.findViewById(R.id.album_content_detail_action_bar_share_view).performClick();
      // The share tap records the intent for the share screen, which is then built and run here.
      final ShareContentActivity share = start(ShareContentActivity.class, nextStarted(content));
      ((EditText) share.findViewById(R.id.share_content_message_edit_text)).setText("Look at this");
      // The share menu item sends the message. The screen finishing marks that the send is done.
      shadowOf(share).clickMenuItem(R.id.menu_share_content_share_item);
      StubServer.waitFor(share::isFinishing);

      final Activity again = start(AlbumContentDetailActivity.class, item);
      StubServer.waitFor(() -> text(again, "1 share") != null);
   }
}
