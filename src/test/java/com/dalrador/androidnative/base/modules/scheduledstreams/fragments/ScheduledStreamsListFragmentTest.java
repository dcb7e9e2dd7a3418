/*
 * Runs the scheduled streams flow end to end under Robolectric. The member's list is opened, the
 * form is filled and submitted, and the upload runs as WorkManager work, whose state (read by tag)
 * is checked together with the list's visible texts. The tests cover a finished upload that
 * reaches the list, a cancelled upload that leaves no stream, the zone picked on the form carrying
 * through to the edit screen, and deleting one row while the server is held. signIn gives each
 * test a validated network and a fresh work manager before signing in. The helpers build on one
 * another: fill prepares the form, while schedule and scheduleAt submit it and wait.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.TimezonePickerDialogActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.activities.ScheduleStreamActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.activities.ScheduledStreamsListActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.WorkManagerHelper;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledStreamsListFragmentTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * The application of the current test, set in signIn and used for the work manager, the files
    * and the intents.
    */
   private Context mApp;

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      mApp = RuntimeEnvironment.getApplication();
      // A device's network is checked as working; the upload waits for one.
      ConnectivityManager connectivity = mApp.getSystemService(ConnectivityManager.class);
      NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
      shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
      shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
      // On a device the work library starts itself from its own manifest entry, once a process;
      // here each test is a new application, so each gets its own work manager.
      Configuration configuration = new Configuration.Builder().build();
      // setDelegate makes WorkManager.getInstance return this instance; its task executor wraps
      // the configuration's own executor.
      WorkManagerImpl.setDelegate(new WorkManagerImpl(mApp, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void aScheduledStreamUploadsItsVideoAndJoinsTheList() throws Exception {
      final ScheduledStreamsListActivity list = openList();
      // A 256 × 1024 = 262,144-byte video of zeros.
      schedule(list, "Match preview", 256 * 1024);

      // The upload runs as work; the list follows it in its upload row until it is done.
      final String completed = list.getString(R.string.scheduled_streams__upload_completed_title);
      // The last upload work's state and the completed note in the list's row are both awaited.
      StubServer.waitFor(() -> uploadState() == WorkInfo.State.SUCCEEDED && texts(list.getWindow().getDecorView()).contains(completed));

      // A second list activity is built to read the member's streams anew, so the title must come
      // back from the server.
      final ScheduledStreamsListActivity again = openList();
      StubServer.waitFor(() -> texts(again.getWindow().getDecorView()).contains("Match preview"));
   }

   @Test
   public void aCancelledUploadStopsAndTheStreamIsNotKept() throws Exception {
      final ScheduledStreamsListActivity list = openList();
      // A 32 × 1024 × 1024 = 33,554,432-byte video, far larger than in the other tests.
      schedule(list, "Cancelled preview", 32 * 1024 * 1024);
      // The server is held still, as a slow network would, so the upload is still going when the
      // member taps the upload row's close icon and confirms.
      server.pause();
      try {
         StubServer.waitFor(() -> {
            // The progress row may not exist yet, so null is checked before isShown.
            View close = list.findViewById(R.id.scheduled_stream_progress_view_cancel_icon);
            return close != null && close.isShown();
         });
         // The row's buttons answer two seconds after it appears.
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
         list.findViewById(R.id.scheduled_stream_progress_view_cancel_icon).performClick();
         // The confirm button is looked up on the dialog that the close icon opened last.
         ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_confirm_button_frame_layout).performClick();
         final String cancelled = list.getString(R.string.scheduled_streams__uploading_view__upload_cancelled_note_title);
         StubServer.waitFor(() -> uploadState() == WorkInfo.State.CANCELLED && texts(list.getWindow().getDecorView()).contains(cancelled));
      } finally {
         // Resumed in finally so that a failed wait does not leave the class-wide server paused.
         server.resume();
      }

      // The server never received the whole upload, so the member's list has no such stream.
      final ScheduledStreamsListActivity again = openList();
      final View root = again.getWindow().getDecorView();
      // Either the empty-state button or a "Match preview" row, which the shared server may still
      // hold from another test, shows that the list has loaded; only then does the absence check
      // below mean anything.
      StubServer.waitFor(() -> again.findViewById(R.id.no_content_action_button).isShown() || texts(root).contains("Match preview"));
      assertFalse(texts(root).contains("Cancelled preview"));
   }

   @Test
   public void aStreamIsScheduledInTheZonePickedOnTheForm() throws Exception {
      final ScheduledStreamsListActivity list = openList();
      ScheduleStreamActivity schedule = fill(list, "Zoned preview", 1024);
      // The zone button opens the picker at the form's zone and date; the picked zone is kept.
      schedule.findViewById(R.id.schedule_stream_timezone_button).performClick();
      ShadowActivity.IntentForResult picker = shadowOf(schedule).getNextStartedActivityForResult();
      assertEquals(RequestCodes.SELECT_TIMEZONE.getCode(), picker.requestCode);
      assertEquals(TimezonePickerDialogActivity.class.getName(), picker.intent.getComponent().getClassName());
      // The form's zone starts as the device's default zone.
      assertEquals(TimeZone.getDefault(), picker.intent.getSerializableExtra(TimezonePickerDialogActivity.KEY_DEFAULT_TIMEZONE));
      // KEY_CALLER_ID carries the button's id, and the result below returns that same id, so the
      // form can tell which button made the request.
      assertEquals(R.id.schedule_stream_timezone_button, picker.intent.getIntExtra(TimezonePickerDialogActivity.KEY_CALLER_ID, -1));
      Calendar tomorrow = Calendar.getInstance();
      tomorrow.add(Calendar.DAY_OF_MONTH, 1);
      // Set to 10:00 tomorrow, the time fill enters, so it can be compared with the date the
      // picker is handed.
      tomorrow.set(Calendar.HOUR_OF_DAY, 10);
      tomorrow.set(Calendar.MINUTE, 0);
      // Compared to the minute, because the seconds and milliseconds of the two times differ.
      SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
      assertEquals(minutes.format(tomorrow.getTime()), minutes.format(picker.intent.getSerializableExtra(TimezonePickerDialogActivity.KEY_DATE)));
      // West of every device zone, so tomorrow at 10:00 there is still to come.
      TimeZone zone = TimeZone.getTimeZone("Pacific/Pago_Pago");
      // The picked zone goes back as a serializable extra, together with the same caller id the
      // picker was given.
      shadowOf(schedule).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(TimezonePickerDialogActivity.KEY_TIMEZONE, zone)
            .putExtra(TimezonePickerDialogActivity.KEY_CALLER_ID, R.id.schedule_stream_timezone_button));
      schedule.findViewById(R.id.schedule_stream_submit_button).performClick();
      // Both the form finishing and the last upload work succeeding are awaited before the list is
      // reopened.
      StubServer.waitFor(() -> schedule.isFinishing() && uploadState() == WorkInfo.State.SUCCEEDED);

      // Opened for editing from its row, the stream is at the time it was given, in that zone.
      final ScheduledStreamsListActivity again = openList();
      ArrayList<View> titles = new ArrayList<>();
      // With FIND_VIEWS_WITH_TEXT, findViewsWithText matches views whose text contains the title,
      // ignoring case; the row's options icon is then looked up in the title's grandparent.
      again.getWindow().getDecorView().findViewsWithText(titles, "Zoned preview", View.FIND_VIEWS_WITH_TEXT);
      ((View) titles.get(0).getParent().getParent()).findViewById(R.id.scheduled_streams_list_row_options_icon).performClick();
      // The options dialog is opened as a result of the click, so its edit item is waited for
      // before use.
      StubServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.scheduled_streams_list_row_options_edit) != null);
      ShadowDialog.getLatestDialog().findViewById(R.id.scheduled_streams_list_row_options_edit).performClick();
      // The edit form is built from the intent the edit item started, to see what it loads for the
      // stream.
      ScheduleStreamActivity edit = Robolectric.buildActivity(ScheduleStreamActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
      // The zone text and the short time of 10:00 tomorrow must both show, so the time is kept as
      // entered in the picked zone, not converted to the device's zone.
      assertEquals(TimestampUtils.getReadableTimezone(zone), ((TextView) edit.findViewById(R.id.schedule_stream_timezone_button)).getText().toString());
      assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(tomorrow.getTime()),
            ((TextView) edit.findViewById(R.id.schedule_stream_time_button)).getText().toString());
   }

   @Test
   public void deletingAStreamRemovesThatStreamsRowOnly() throws Exception {
      final ScheduledStreamsListActivity list = openList();
      // Two streams, at 08:00 and 09:00 tomorrow, each waited on until its own upload succeeds.
      scheduleAt(list, "Early preview", 8);
      scheduleAt(list, "Later preview", 9);

      final ScheduledStreamsListActivity again = openList();
      final View root = again.getWindow().getDecorView();
      StubServer.waitFor(() -> texts(root).contains("Early preview") && texts(root).contains("Later preview"));
      rowOptions(again, "Early preview");
      // Delete opens a confirmation, which is confirmed below while the server is held.
      ShadowDialog.getLatestDialog().findViewById(R.id.scheduled_streams_list_row_options_delete).performClick();
      // The network is slow, and while the delete is on its way the member opens the other row's options.
      server.pause();
      try {
         ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_confirm_button_frame_layout).performClick();
         // idle runs the main looper's pending tasks, so the confirm's main-thread work happens
         // before the other row's options are opened.
         shadowOf(Looper.getMainLooper()).idle();
         rowOptions(again, "Later preview");
      } finally {
         server.resume();
      }
      // Waits for either title to disappear and then checks that it was the early one, so deleting
      // the wrong row makes the test fail instead of time out.
      StubServer.waitFor(() -> !texts(root).contains("Early preview") || !texts(root).contains("Later preview"));
      assertFalse(texts(root).contains("Early preview"));
      assertTrue(texts(root).contains("Later preview"));
   }

   /** Schedules a stream for tomorrow at the given hour and waits for its upload to finish. */
   private void scheduleAt(ScheduledStreamsListActivity list, String title, int hour) throws Exception {
      // The tagged work infos from before submitting; a new upload is then any SUCCEEDED info not
      // equal to one of them, since WorkInfo equality also compares the work's id.
      final List<WorkInfo> before = uploads();
      ScheduleStreamActivity schedule = fill(list, title, 1024);
      // Only the time is changed from fill's 10:00; the date stays tomorrow.
      schedule.findViewById(R.id.schedule_stream_time_button).performClick();
      TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
      time.updateTime(hour, 0);
      time.onClick(time, DialogInterface.BUTTON_POSITIVE);
      time.dismiss();
      schedule.findViewById(R.id.schedule_stream_submit_button).performClick();
      StubServer.waitFor(() -> schedule.isFinishing() && uploads().stream()
            .anyMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED && !before.contains(info)));
   }

   private List<WorkInfo> uploads() throws Exception {
      // get() blocks on the future for the infos that carry the upload tag.
      return WorkManager.getInstance(mApp).getWorkInfosByTag(WorkManagerHelper.getUploadScheduledStreamsTag()).get();
   }

   private void rowOptions(ScheduledStreamsListActivity list, String title) throws Exception {
      ArrayList<View> titles = new ArrayList<>();
      // As in the zone test, the title's grandparent holds the row and its options icon; the first
      // match is used, so the title must not be contained in another shown text.
      list.getWindow().getDecorView().findViewsWithText(titles, title, View.FIND_VIEWS_WITH_TEXT);
      ((View) titles.get(0).getParent().getParent()).findViewById(R.id.scheduled_streams_list_row_options_icon).performClick();
      // The options dialog is recognised by its delete item being present.
      StubServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.scheduled_streams_list_row_options_delete) != null);
   }

   /** Opened as the profile's "scheduled streams" row opens it: the member's own streams. */
   private ScheduledStreamsListActivity openList() throws Exception {
      // Opened with null, -1 and the member's id; setup is done once either the empty-state button
      // shows or any row title exists.
      final ScheduledStreamsListActivity list = Robolectric.buildActivity(ScheduledStreamsListActivity.class,
            ScheduledStreamsListActivity.newIntent(mApp, null, -1, Dalrador.getMembershipId())).setup().get();
      StubServer.waitFor(() -> list.findViewById(R.id.no_content_action_button).isShown()
            || list.findViewById(R.id.scheduled_streams_list_row_title_text) != null);
      return list;
   }

   private void schedule(ScheduledStreamsListActivity list, String title, int videoSize) throws Exception {
      ScheduleStreamActivity schedule = fill(list, title, videoSize);
      schedule.findViewById(R.id.schedule_stream_submit_button).performClick();
      // Only the form finishing is awaited here; callers wait for the upload on their own.
      StubServer.waitFor(schedule::isFinishing);
   }

   /** Fills the form for tomorrow at 10:00, opened from the list's "schedule" action, with a video of the given size. */
   private ScheduleStreamActivity fill(ScheduledStreamsListActivity list, String title, int videoSize) throws Exception {
      // performClick does not check visibility, so the empty-state button is used to open the form
      // even when rows are present.
      list.findViewById(R.id.no_content_action_button).performClick();
      Intent next = shadowOf(list).getNextStartedActivity();
      assertEquals(ScheduleStreamActivity.class.getName(), next.getComponent().getClassName());

      final ScheduleStreamActivity schedule = Robolectric.buildActivity(ScheduleStreamActivity.class, next).setup().get();
      ((EditText) schedule.findViewById(R.id.schedule_stream_title_edit_text)).setText(title);
      schedule.findViewById(R.id.schedule_stream_select_video_button).performClick();
      shadowOf(schedule).receiveResult(shadowOf(schedule).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent().setData(Uri.fromFile(video("preview.mp4", videoSize))));
      // The form must show the picked file's name once the result arrives.
      assertEquals("preview.mp4", ((TextView) schedule.findViewById(R.id.schedule_stream_video_name_text)).getText().toString());

      Calendar tomorrow = Calendar.getInstance();
      tomorrow.add(Calendar.DAY_OF_MONTH, 1);
      schedule.findViewById(R.id.schedule_stream_date_button).performClick();
      DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
      date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
      date.onClick(date, DialogInterface.BUTTON_POSITIVE);
      date.dismiss();
      schedule.findViewById(R.id.schedule_stream_time_button).performClick();
      TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
      time.updateTime(10, 0);
      time.onClick(time, DialogInterface.BUTTON_POSITIVE);
      time.dismiss();
      return schedule;
   }

   private WorkInfo.State uploadState() throws Exception {
      List<WorkInfo> infos = WorkManager.getInstance(mApp).getWorkInfosByTag(WorkManagerHelper.getUploadScheduledStreamsTag()).get();
      // The last of the tagged infos is the one read; null when no upload work has been enqueued
      // yet.
      return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
   }

   private File video(String name, int size) throws Exception {
      File file = new File(mApp.getCacheDir(), name);
      try (FileOutputStream out = new FileOutputStream(file)) {
         // A size of 0 writes an empty file.
         out.write(new byte[size]);
      }
      return file;
   }

   /**
    * A local version of texts: it collects the text of shown TextViews only, in depth-first order
    * starting from the given view.
    */
   private static List<String> texts(View view) {
      List<String> found = new ArrayList<>();
      collect(view, found);
      return found;
   }

   private static void collect(View view, List<String> found) {
      // isShown requires the view and all of its ancestors to be visible, so text in hidden rows
      // or dialogs is left out.
      if (view instanceof TextView && view.isShown()) {
         found.add(((TextView) view).getText().toString());
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
         }
      }
   }
}
