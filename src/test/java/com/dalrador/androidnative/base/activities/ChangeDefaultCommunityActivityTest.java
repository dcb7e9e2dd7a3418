/*
 * Signs in with an account that has two communities, picks one on the change default community
 * screen and saves it from the menu. After the saved message appears, it signs in again and checks
 * that the session's community is the one picked. viewsOf and shows search the view tree for
 * community rows and exact texts.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.DefaultCommunityView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeDefaultCommunityActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      ShadowChoreographer.setPaused(true);
   }

   /**
    * Depth-first walk that includes root itself and returns every view of the type, in tree order.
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
    * Only a view whose whole text equals the given text counts; a partial match is not enough.
    */
   private static boolean shows(View root, String text) {
      for (TextView view : viewsOf(root, TextView.class)) {
         if (text.equals(view.getText().toString())) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void theChosenCommunityIsTheDefaultAtTheNextSignIn() throws Exception {
      StubServer.signIn("defaults@example.com", "password123");
      // Opened as the settings screen opens it.
      ChangeDefaultCommunityActivity activity = Robolectric.buildActivity(ChangeDefaultCommunityActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ChangeDefaultCommunityActivity.class)).setup().get();
      final View root = activity.getWindow().getDecorView();
      // Two rows means both of this account's communities have loaded.
      StubServer.waitFor(() -> viewsOf(root, DefaultCommunityView.class).size() == 2);

      // Clicks each row that shows the name. If no row matches, nothing is picked, and the final
      // check fails.
      for (DefaultCommunityView row : viewsOf(root, DefaultCommunityView.class)) {
         if (shows(row, "Riverside Supporters")) {
            row.performClick();
         }
      }
      shadowOf(activity).clickMenuItem(R.id.menu_save_menu_item);
      final String saved = activity.getString(R.string.change_default_community__success_snackbar_message);
      // The success message is the sign that the server stored the choice.
      StubServer.waitFor(() -> shows(root, saved));

      // Signing in again reloads the membership, so the community comes from the server and not
      // from the saved screen's state.
      StubServer.signIn("defaults@example.com", "password123");
      assertEquals("Riverside Supporters", Dalrador.getMembership().community.name);
   }
}
