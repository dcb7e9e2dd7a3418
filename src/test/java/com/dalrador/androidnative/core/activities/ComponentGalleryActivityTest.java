/*
 * Tests the component gallery as it is reached from the home screen's left drawer.
 * openFromTheLeftDrawer signs in, clicks the drawer's gallery row, checks that the started intent
 * targets the gallery, and builds the gallery from that same intent, so every test also covers the
 * navigation. visibility reads the visibility of a view by id. The tests check which sections show
 * at first, that the listed controls carry non-empty text, and how text typed in the search bar
 * hides sections or shows the no-content view.
 */
package com.dalrador.androidnative.core.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentGalleryActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // A paused Choreographer runs frame callbacks only as Robolectric's clock moves, so the
      // search filter's view updates are reached through waits rather than happening at once.
      ShadowChoreographer.setPaused(true);
   }

   private static ComponentGalleryActivity openFromTheLeftDrawer() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      home.findViewById(R.id.left_nav_drawer_debug_section_component_gallery_row).performClick();
      Intent started = shadowOf(home).getNextStartedActivity();
      // Asserting inside the helper stops the calling test early if the drawer row opened some
      // other screen.
      assertEquals(ComponentGalleryActivity.class.getName(), started.getComponent().getClassName());
      return Robolectric.buildActivity(ComponentGalleryActivity.class, started).setup().get();
   }

   private static int visibility(ComponentGalleryActivity activity, int id) {
      return activity.findViewById(id).getVisibility();
   }

   @Test
   public void theLeftDrawerEntryOpensTheGalleryShowingItsComponents() throws Exception {
      ComponentGalleryActivity gallery = openFromTheLeftDrawer();
      assertEquals(View.VISIBLE, visibility(gallery, R.id.component_gallery_snackbars_section));
      assertEquals(View.VISIBLE, visibility(gallery, R.id.component_gallery_alert_dialogs_section));
      assertEquals(View.VISIBLE, visibility(gallery, R.id.component_gallery_icon_toggle_buttons_section));
      assertEquals(View.GONE, visibility(gallery, R.id.component_gallery_no_content_view));
   }

   @Test
   public void everyCustomButtonHasAWord() throws Exception {
      ComponentGalleryActivity gallery = openFromTheLeftDrawer();
      // Each id is checked by the first text found inside that view, which must not be the empty
      // string.
      int[] ids = {R.id.component_gallery_alert_dialog_positive_confirm, R.id.component_gallery_alert_dialog_negative_confirm,
            R.id.component_gallery_snackbar_success, R.id.component_gallery_snackbar_info, R.id.component_gallery_snackbar_error};
      for (int id : ids) {
         assertNotEquals("", texts(gallery.findViewById(id)).get(0));
      }
      ViewGroup section = gallery.findViewById(R.id.component_gallery_custom_buttons_section);
      // Only the section's child at index 1 is checked, so moving the custom buttons within that
      // section changes what this line tests.
      assertNotEquals("", texts(section.getChildAt(1)).get(0));
   }

   @Test
   public void searchingShowsOnlyMatchingSectionsAndTheNoContentViewWhenNoneMatch() throws Exception {
      ComponentGalleryActivity gallery = openFromTheLeftDrawer();
      EditText search = gallery.findViewById(R.id.custom_search_bar_edit_text);

      search.setText("Snackbars");
      // Filtering ends some time after the text changes, so the wait is on a section that does not
      // match going GONE; after that, "Snackbars" must leave its own section visible and the
      // no-content view hidden.
      StubServer.waitFor(() -> visibility(gallery, R.id.component_gallery_alert_dialogs_section) == View.GONE);
      assertEquals(View.VISIBLE, visibility(gallery, R.id.component_gallery_snackbars_section));
      assertEquals(View.GONE, visibility(gallery, R.id.component_gallery_no_content_view));

      // The match is case-sensitive.
      search.setText("snackbars");
      // When no section matches, the no-content view shows and the snackbars section is hidden as
      // well.
      StubServer.waitFor(() -> visibility(gallery, R.id.component_gallery_no_content_view) == View.VISIBLE);
      assertEquals(View.GONE, visibility(gallery, R.id.component_gallery_snackbars_section));
   }
}
