/*
 * Tests the drive file list through the ways the app opens it: the home drawer's drive row, a
 * group screen's drive row, and DriveActivity.newIntent. upload drives the Upload menu, the
 * "upload_options" dialog and the picker's answer, then calls assertListed, which waits until a
 * given name is an item of the list adapter. option finds a choice in that dialog by its title.
 * The tests cover the first listing, the empty message, uploading then downloading and opening a
 * file, files still being listed after the screen is opened again, and a picked file that cannot
 * be read.
 */
package com.dalrador.androidnative.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.FileUtils;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.stream.IntStream;

import static com.dalrador.androidnative.testing.Screens.find;
import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
      // A paused Choreographer runs frame callbacks only as Robolectric's clock moves, so progress
      // bars and dialogs change state while the waits run.
      ShadowChoreographer.setPaused(true);
   }

   @Test
   public void theDrawerDriveEntryOpensTheCommunityDriveListingItsFiles() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      home.findViewById(R.id.left_nav_drawer_community_section_drive_row).performClick();
      Intent started = shadowOf(home).getNextStartedActivity();
      assertEquals(DriveActivity.class.getName(), started.getComponent().getClassName());

      final DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, started).setup().get();
      final ListView list = drive.findViewById(R.id.drive_list_view);
      // The files load after setup, so the test waits for a non-empty adapter; its items are plain
      // file-name strings, as the comparison below relies on.
      StubServer.waitFor(() -> list.getAdapter().getCount() > 0);
      assertEquals("Season Fixtures.pdf", list.getAdapter().getItem(0));
      // Once files are listed, the empty message must be hidden.
      assertEquals(View.GONE, drive.findViewById(R.id.drive_empty_text).getVisibility());
   }

   @Test
   public void aMembersEmptyDriveShowsTheEmptyMessage() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      // As a profile's "more" screen opens another member's drive.
      final DriveActivity drive = Robolectric.buildActivity(DriveActivity.class,
            DriveActivity.newIntent(RuntimeEnvironment.getApplication(), false, 21, null, false)).setup().get();
      // The empty message shows only after loading has ended, so the wait comes first; a count of
      // 0 then confirms that nothing was listed.
      StubServer.waitFor(() -> drive.findViewById(R.id.drive_empty_text).getVisibility() == View.VISIBLE);
      assertEquals(0, ((ListView) drive.findViewById(R.id.drive_list_view)).getAdapter().getCount());
   }

   @Test
   public void anUploadedFileTappedInTheOwnDriveIsSavedToDownloadsWithItsBytesAndOpened() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      // This drive starts empty, so the file uploaded below must become item 0 and the only item.
      final DriveActivity drive = Robolectric.buildActivity(DriveActivity.class,
            DriveActivity.newIntent(RuntimeEnvironment.getApplication(), false, -1, null, false)).setup().get();
      // Waiting for the empty message makes sure the first load has finished before the upload, so
      // the count checked later reflects only the uploaded file.
      StubServer.waitFor(() -> drive.findViewById(R.id.drive_empty_text).getVisibility() == View.VISIBLE);

      // A video goes up as its own bytes (a picture is re-encoded first).
      byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', (byte) 0xff, '\r', '\n', 1};
      File clip = new File(drive.getCacheDir(), "away-goal.mp4");
      Files.write(clip.toPath(), bytes);
      // This is the only upload made with a FileProvider content URI instead of a file URI.
      upload(drive, FileUtils.getUriForFile(drive, clip));
      final ListView list = drive.findViewById(R.id.drive_list_view);
      // The drive was empty, so exactly one entry means the upload added a single file.
      assertEquals(1, list.getAdapter().getCount());
      assertEquals("away-goal.mp4", list.getAdapter().getItem(0));

      // As on a phone, the public Downloads folder lies in external storage, where the FileProvider shares it.
      ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
      // Tapping position 0 makes the activity download the file and then start a viewer;
      // peekNextStartedActivity waits without taking the intent off the queue, and
      // getNextStartedActivity then takes it.
      list.performItemClick(null, 0, 0);
      StubServer.waitFor(() -> shadowOf(drive).peekNextStartedActivity() != null);
      Intent view = shadowOf(drive).getNextStartedActivity();
      File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "away-goal.mp4");
      // The downloaded copy must match the uploaded bytes exactly, so neither the upload nor the
      // download may change the data.
      assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      // The viewer gets a content URI for the saved copy, not a file URI, together with a video
      // MIME type.
      assertEquals(FileUtils.getUriForFile(drive, saved), view.getData());
      assertEquals("content", view.getData().getScheme());
      assertEquals("video/mp4", view.getType());
   }

   @Test
   public void aPictureUploadedToTheCommunityDriveAndToAGroupDriveIsListedWhenEachIsOpenedAgain() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      // A 40 by 30 JPEG at quality 90 gives a picture that decodes, unlike the file in the
      // unreadable-file test.
      File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "terrace.jpg");
      try (FileOutputStream out = new FileOutputStream(picture)) {
         Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
      }

      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      home.findViewById(R.id.left_nav_drawer_community_section_drive_row).performClick();
      Intent community = shadowOf(home).getNextStartedActivity();
      upload(Robolectric.buildActivity(DriveActivity.class, community).setup().get(), Uri.fromFile(picture));
      // A second activity built from the same intent has to load the list again, so seeing the
      // name here shows the upload was kept, not just added to the first screen's adapter.
      assertListed(Robolectric.buildActivity(DriveActivity.class, community).setup().get(), "terrace.jpg");

      final GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class,
            GroupDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 41)).setup().get();
      // The group screen's drive row appears only once that screen has loaded, so findViewById
      // returns null until then.
      StubServer.waitFor(() -> group.findViewById(com.dalrador.androidnative.base.R.id.group_detail_more_fragment_drive_row) != null);
      group.findViewById(com.dalrador.androidnative.base.R.id.group_detail_more_fragment_drive_row).performClick();
      Intent groupDrive = shadowOf(group).getNextStartedActivity();
      upload(Robolectric.buildActivity(DriveActivity.class, groupDrive).setup().get(), Uri.fromFile(picture));
      // The group drive is checked the same way, so an upload must be listed again when a fresh
      // group drive screen is opened.
      assertListed(Robolectric.buildActivity(DriveActivity.class, groupDrive).setup().get(), "terrace.jpg");
   }

   @Test
   public void aPickedPictureThatCannotBeReadIsReportedAndNotUploaded() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
      home.findViewById(R.id.left_nav_drawer_community_section_drive_row).performClick();
      Intent community = shadowOf(home).getNextStartedActivity();
      final DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, community).setup().get();
      // The initial load has to finish before the menu is used, which the hidden progress bar
      // shows.
      StubServer.waitFor(() -> drive.findViewById(R.id.drive_progress_bar).getVisibility() != View.VISIBLE);

      // The picker answers with a picture that is gone by the time it is read.
      File gone = new File(drive.getCacheDir(), "gone.jpg");
      shadowOf(drive).clickMenuItem(R.id.drive_menu_upload);
      final String choose = drive.getString(R.string.drive__drive_list__upload_file__chose_existing_photo_or_video_button_title);
      StubServer.waitFor(() -> option(drive, choose) != null);
      option(drive, choose).performClick();
      // The picker's answer names a file that was never written, so reading it fails when the
      // upload starts.
      Intent picker = shadowOf(drive).getNextStartedActivityForResult().intent;
      shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));

      final String error = drive.getString(R.string.drive__upload_file_error);
      // The error is only seen as the latest toast, so the wait compares that text with the upload
      // error string.
      StubServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
      final DriveActivity again = Robolectric.buildActivity(DriveActivity.class, community).setup().get();
      final ListAdapter files = ((ListView) again.findViewById(R.id.drive_list_view)).getAdapter();
      // The community drive always holds files here, so a count above zero marks that the fresh
      // screen has loaded.
      StubServer.waitFor(() -> files.getCount() > 0);
      // No entry anywhere in the list may be named after the unreadable file.
      assertFalse(IntStream.range(0, files.getCount()).anyMatch(i -> "gone.jpg".equals(files.getItem(i))));
   }

   /** Uploads the file as the user does: the Upload menu, "choose existing", the picker's answer; waits until it is listed.
    * (FileProvider keeps its first test's folders, so only the download test asks it for a URI.) */
   private static void upload(final DriveActivity drive, Uri file) throws Exception {
      // Uploading starts only once the progress bar is hidden, which means the screen has finished
      // loading.
      StubServer.waitFor(() -> drive.findViewById(R.id.drive_progress_bar).getVisibility() != View.VISIBLE);
      while (shadowOf(drive).getNextStartedActivity() != null) ;
      while (shadowOf(drive).getNextStartedActivityForResult() != null) ;
      // Both queues of started activities are emptied just above, so the intents read below belong
      // to this upload only.
      shadowOf(drive).clickMenuItem(R.id.drive_menu_upload);
      final String choose = drive.getString(R.string.drive__drive_list__upload_file__chose_existing_photo_or_video_button_title);
      StubServer.waitFor(() -> option(drive, choose) != null);
      option(drive, choose).performClick();
      // The picker is taken from the for-result queue to answer it; the same start is also in the
      // plain started queue, where its action is checked.
      Intent picker = shadowOf(drive).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(drive).getNextStartedActivity().getAction());
      shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
      // The name expected in the list is the URI's last path segment; for example, a file URI
      // ending in terrace.jpg must list "terrace.jpg".
      assertListed(drive, file.getLastPathSegment());
   }

   private static void assertListed(DriveActivity drive, String name) throws Exception {
      final ListAdapter files = ((ListView) drive.findViewById(R.id.drive_list_view)).getAdapter();
      // Any position may match, so the check also works when the drive already held other files.
      StubServer.waitFor(() -> IntStream.range(0, files.getCount()).anyMatch(i -> name.equals(files.getItem(i))));
   }

   private static View option(DriveActivity drive, String title) {
      // The upload choices are in a DialogFragment tagged "upload_options"; this returns null
      // until both the fragment and its Dialog exist, so callers wait on it not being null.
      DialogFragment dialog = (DialogFragment) drive.getSupportFragmentManager().findFragmentByTag("upload_options");
      return dialog == null || dialog.getDialog() == null ? null
            : find(dialog.getDialog().getWindow().getDecorView(), v -> v instanceof ContentOptionView && texts(v).contains(title));
   }
}
