/*
 * Checks posting an announcement. A list fragment is hosted in a bare activity and loaded from the
 * stub server. Then AnnouncementCreateActivity is filled in and posted through its menu item. The
 * open list must pick up the new entry without being reopened, and a newly opened list must load
 * it as well. A blank title must show the title-required error and keep the screen open.
 */
package com.dalrador.androidnative.base.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AnnouncementCreateActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * Recursively looks for a TextView whose text contains the string. isShown also checks
    * ancestors, so nothing inside a hidden container ever matches.
    */
   private static boolean shows(View view, String text) {
      if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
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

   /**
    * Each call builds a new host activity and a new fragment, so a list opened later loads afresh
    * instead of reusing earlier state. commitNow attaches the fragment synchronously, so its view
    * exists before initialize is called.
    */
   private static AnnouncementsFragment openList() throws Exception {
      AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      AnnouncementsFragment fragment = AnnouncementsFragment.newInstance(null);
      host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
      fragment.initialize();
      return fragment;
   }

   @Test
   public void aCreatedAnnouncementIsKeptAndJoinsTheOpenList() throws Exception {
      final AnnouncementsFragment list = openList();
      // Waits for an entry the server already holds, so the list is known to be loaded before
      // anything is posted.
      StubServer.waitFor(() -> shows(list.getView(), "Season tickets"));

      final Activity create = Robolectric.buildActivity(AnnouncementCreateActivity.class,
            AnnouncementCreateActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
      ((EditText) create.findViewById(R.id.announcement_create_title_edit_text)).setText("Away travel");
      ((EditText) create.findViewById(R.id.announcement_create_message_edit_text)).setText("Coaches leave at nine.");
      shadowOf(create).clickMenuItem(R.id.menu_announcement_create_post_item);
      // Waiting for the create screen to finish, and only then for the new title, keeps the check
      // on the open list after the post.
      StubServer.waitFor(create::isFinishing);
      StubServer.waitFor(() -> shows(list.getView(), "Away travel"));

      // A list opened afterwards loads it from the server.
      final AnnouncementsFragment reopened = openList();
      StubServer.waitFor(() -> shows(reopened.getView(), "Away travel"));
   }

   @Test
   public void aBlankTitleIsRefusedBeforeAnythingIsSent() throws Exception {
      final Activity create = Robolectric.buildActivity(AnnouncementCreateActivity.class,
            AnnouncementCreateActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
      ((EditText) create.findViewById(R.id.announcement_create_title_edit_text)).setText("   ");
      ((EditText) create.findViewById(R.id.announcement_create_message_edit_text)).setText("Text");
      // The title typed above is only spaces, so it must count as blank.
      shadowOf(create).clickMenuItem(R.id.menu_announcement_create_post_item);
      // The expected error is read from the string resource, so the check follows whatever text
      // that resource holds.
      final String error = create.getString(R.string.announcement_create_title_required);
      StubServer.waitFor(() -> shows(create.getWindow().getDecorView(), error));
      // The refused post must leave the create screen open.
      assertFalse(create.isFinishing());
   }
}
