/*
 * Checks profile screens in two forms: the signed-in member's own profile, reached as a tab of the
 * home screen, and member 12's profile, opened directly from ProfileActivity's intent. The call
 * helper sends authenticated requests straight to the stub server with the current session. It is
 * used both to check what the app saved there and to change or restore data without the app. The
 * tests cover following, closing, the Block and Report menu items, changing the avatar through the
 * gallery and cropper, the More tab, and editing account information.
 */
package com.dalrador.androidnative.profile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.activities.AccountInformationActivity;
import com.dalrador.androidnative.base.activities.ImageCropperActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.profile.R;
import com.dalrador.androidnative.profile.activities.ProfileActivity;
import com.dalrador.androidnative.profile.activities.ProfileMoreActivity;
import com.dalrador.androidnative.testing.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.dalrador.androidnative.testing.Screens.tap;
import static com.dalrador.androidnative.testing.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * One client per test instance, used only by call.
    */
   private final OkHttpClient mClient = new OkHttpClient();

   @Before
   public void signInAsMember() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /**
    * Sends a GET when body is null and a POST otherwise. The session is read on each call, so a
    * request acts as whoever is signed in at that moment. A response outside 2xx fails the test
    * with the path as its message; the body text is returned, and try-with-resources closes the
    * response.
    */
   private String call(String path, RequestBody body) throws Exception {
      okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(server.url() + path)
            .header("Authorization", "Bearer " + Dalrador.getSessionId());
      if (body != null) {
         request.post(body);
      }
      try (Response response = mClient.newCall(request.build()).execute()) {
         assertEquals(path, true, response.isSuccessful());
         return response.body().string();
      }
   }

   private static String text(Activity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   /** The signed-in member's own profile: the Profile tab of the home screen, once it shows the name. */
   private static HomeActivity openOwnProfile(String name) throws Exception {
      final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      LinearLayout tabs = home.findViewById(com.dalrador.androidnative.home.R.id.home_bottom_navigation);
      // Child 3 of the bottom navigation is taken to be the profile tab, so reordering the tabs
      // breaks every test that uses this helper.
      tabs.getChildAt(3).performClick();
      // The name view is null until the profile is inflated, so it is checked for null before its
      // text is read.
      StubServer.waitFor(() -> home.findViewById(R.id.profile_display_name_text) != null
            && name.equals(text(home, R.id.profile_display_name_text)));
      return home;
   }

   @Test
   public void anotherMembersProfileShowsThemAndFollowsThem() throws Exception {
      final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
            ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 12)).setup().get();
      StubServer.waitFor(() -> "Jamie Friend".equals(text(activity, R.id.profile_display_name_text)));
      assertEquals(activity.getString(R.string.common__follow__button_title), text(activity, R.id.profile_follow_text));

      activity.findViewById(R.id.profile_follow_container).performClick();
      final String unfollow = activity.getString(R.string.common__unfollow__button_title);
      StubServer.waitFor(() -> unfollow.equals(text(activity, R.id.profile_follow_text)));
      // Beyond the button text, the server's membership record for member 12 must report
      // is_following.
      StubServer.waitFor(() -> new JSONObject(call("/account/memberships/12/", null)).getBoolean("is_following"));
   }

   @Test
   public void closingAnotherMembersProfileLeavesTheScreen() throws Exception {
      ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
            ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 12)).setup();
      final ProfileActivity activity = controller.get();
      StubServer.waitFor(() -> "Jamie Friend".equals(text(activity, R.id.profile_display_name_text)));
      activity.onSupportNavigateUp();
      assertEquals(true, activity.isFinishing());
      controller.pause().stop().destroy();
   }

   @Test
   public void blockShowsInTheMenuOnceAnotherMembersProfileArrives() throws Exception {
      // The profile is held back until the menu is built.
      server.pause();
      // While the server is paused the profile request is held, so the menu checked next is the
      // one built before any profile data arrives.
      final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
            ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 12)).setup().get();
      final Menu menu = ((Toolbar) activity.findViewById(R.id.profile_activity_toolbar)).getMenu();
      // The block item already exists before the profile loads; only its visibility is expected to
      // change once the profile arrives.
      StubServer.waitFor(() -> menu.findItem(R.id.action_block) != null);
      server.resume();
      StubServer.waitFor(() -> "Jamie Friend".equals(text(activity, R.id.profile_display_name_text)));
      StubServer.waitFor(() -> menu.findItem(R.id.action_block).isVisible());
   }

   @Test
   public void aCroppedPhotoFromTheGalleryBecomesTheAvatar() throws Exception {
      // The large avatar URL before the change, compared at the end to show that the server stored
      // a new one.
      final String before = new JSONObject(call("/account/memberships/11/", null)).getJSONObject("avatar").getString("large");

      final HomeActivity home = openOwnProfile("Sam Member");
      // The click sits inside the condition, so it is repeated on each check until a dialog
      // exists.
      StubServer.waitFor(() -> {
         home.findViewById(R.id.profile_editable_avatar_view).performClick();
         return ShadowDialog.getLatestDialog() != null;
      });
      final String change = home.getString(R.string.content_options_change_profile_photo);
      StubServer.waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), change) != null);
      tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), change));
      // Waits until the photo option has started an activity for a result, which is the gallery
      // request answered below.
      StubServer.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);

      // The gallery hands back the picked photo, which goes to the cropper.
      File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
      try (FileOutputStream out = new FileOutputStream(photo)) {
         // A real 300 by 200 PNG is written so the cropper has an image file to open; PNG ignores
         // the quality value of 100.
         Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
      // The picker's answer is a data extra holding a JSON array of objects with a uri field, here
      // one entry pointing at the written file.
      Intent picked = new Intent().putExtra("data", "[{\"uri\":\"" + Uri.fromFile(photo) + "\"}]");
      shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, picked);

      // Delivering the gallery result made the home screen start the cropper, which is read as the
      // next for-result start.
      Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
      assertEquals(ImageCropperActivity.class.getName(), crop.getComponent().getClassName());
      ImageCropperActivity cropper = Robolectric.buildActivity(ImageCropperActivity.class, crop).setup().get();
      // Pressing the done item sets the cropper's result, which must be RESULT_OK and is then
      // handed back to the home screen as the crop request's result.
      shadowOf(cropper).clickMenuItem(com.dalrador.androidnative.base.R.id.menu_image_cropper_done_item);
      assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
      shadowOf(home).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

      // Polls the server until the large avatar URL differs from the one read at the start.
      StubServer.waitFor(() -> !before.equals(new JSONObject(call("/account/memberships/11/", null)).getJSONObject("avatar").getString("large")));
   }

   @Test
   public void tappingTheAvatarOfAMemberWhoNeverUploadedOneOpensThePhotoOptions() throws Exception {
      // Signs in as the other member, whose profile, per the test's name, has no uploaded avatar;
      // the photo options must still open.
      StubServer.signIn("friend@example.com", "password123");
      final HomeActivity home = openOwnProfile("Jamie Friend");
      home.findViewById(R.id.profile_editable_avatar_view).performClick();
      final String change = home.getString(R.string.content_options_change_profile_photo);
      StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
            && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), change) != null);
   }

   @Test
   public void reportingAnotherMemberFromTheProfileMenuShowsThatTheMemberWasReported() throws Exception {
      final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
            ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 12)).setup().get();
      StubServer.waitFor(() -> "Jamie Friend".equals(text(activity, R.id.profile_display_name_text)));
      final Menu menu = ((Toolbar) activity.findViewById(R.id.profile_activity_toolbar)).getMenu();
      StubServer.waitFor(() -> menu.findItem(R.id.action_report) != null);
      menu.performIdentifierAction(R.id.action_report, 0);
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      final String reported = activity.getString(R.string.member_reported_toast);
      StubServer.waitFor(() -> reported.equals(ShadowToast.getTextOfLatestToast()));
   }

   @Test
   public void theMoreTabOpensTheMembersMoreScreenAndHandsTheSelectionBack() throws Exception {
      final HomeActivity home = openOwnProfile("Sam Member");
      final TabLayout tabs = home.findViewById(R.id.profile_tab_layout);
      // Tab 1 is selected first and the empty loop drains every started intent, so the intent read
      // after selecting the last tab is the one that tab started.
      tabs.getTabAt(1).select();
      while (shadowOf(home).getNextStartedActivity() != null) ;
      tabs.getTabAt(tabs.getTabCount() - 1).select();
      Intent more = shadowOf(home).getNextStartedActivity();
      assertEquals(ProfileMoreActivity.class.getName(), more.getComponent().getClassName());
      // The More screen receives the member's id, 11, under the ID extra.
      assertEquals(11, more.getIntExtra(ModuleUtils.IntentExtras.ID, -1));
      // The selection returning to tab 1 shows that the choice was handed back.
      StubServer.waitFor(() -> tabs.getSelectedTabPosition() == 1);
   }

   @Test
   public void aSavedFirstNameShowsOnTheProfileTabWhenTheEditScreenCloses() throws Exception {
      final HomeActivity home = openOwnProfile("Sam Member");
      home.findViewById(R.id.profile_edit_profile_container).performClick();
      final AccountInformationActivity edit = Robolectric.buildActivity(AccountInformationActivity.class,
            shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
      final EditText firstName = ((TextInputLayout) edit.findViewById(R.id.account_information_first_name)).getEditText();
      // The form is filled from the server, so the saved first name shows before it is edited.
      StubServer.waitFor(() -> "Sam".equals(firstName.getText().toString()));
      firstName.setText("Samuel");
      edit.findViewById(R.id.account_information_submit_button).performClick();
      StubServer.waitFor(() -> "Samuel Member".equals(text(home, R.id.profile_display_name_text)));
      // Restores the first name on the shared server, so later tests that open the profile
      // expecting the usual name keep working.
      call("/settings/membership/information/update/", new FormBody.Builder().add("first_name", "Sam").add("last_name", "Member").build());
   }

   @Test
   public void editedAccountInformationShowsWhenTheEditScreenReturns() throws Exception {
      final HomeActivity home = openOwnProfile("Sam Member");
      home.findViewById(R.id.profile_edit_profile_container).performClick();
      Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
      assertEquals("com.dalrador.androidnative.base.activities.AccountInformationActivity", edit.getComponent().getClassName());

      // What the edit screen saves.
      call("/settings/membership/information/update/", new FormBody.Builder()
            .add("first_name", "Sam").add("last_name", "Member").add("title", "Season ticket holder").build());
      // The title was saved over HTTP directly, without the edit screen. A RESULT_OK with an empty
      // intent is all the home screen gets, and the new title must then show on the profile.
      shadowOf(home).receiveResult(edit, Activity.RESULT_OK, new Intent());
      StubServer.waitFor(() -> "Season ticket holder".equals(text(home, R.id.profile_title_text)));
   }
}
