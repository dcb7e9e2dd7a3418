/*
 * Checks the length limits on the schedule form. With a video, tomorrow's date and 10:00 already
 * set by fillTheRest, a 101-character title and then a 1001-character description are each refused
 * with their own message, which names the length entered and the limit of 100 or 1000. The
 * activity must stay open afterwards. fillTheRest has to run first because, as its comment says,
 * those fields are checked before the title and the description. repeat builds the over-long
 * strings.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.base.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleStreamActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void aTooLongTitleOrDescriptionIsRefusedWithItsOwnMessage() throws Exception {
      // Opened the way the scheduled streams list opens it for the member's own streams.
      ScheduleStreamActivity activity = Robolectric.buildActivity(ScheduleStreamActivity.class,
            ScheduleStreamActivity.newIntent(RuntimeEnvironment.getApplication(), null, -1, Dalrador.getMembershipId(), false)).setup().get();
      // The other fields are filled first so that submitting reaches the length checks and is not
      // stopped by an earlier one.
      fillTheRest(activity);
      final View root = activity.getWindow().getDecorView();
      EditText title = activity.findViewById(R.id.schedule_stream_title_edit_text);
      EditText description = activity.findViewById(R.id.schedule_stream_description_edit_text);

      // 101 characters is one over the limit of 100 named in the expected message; the description
      // has not been touched yet.
      title.setText(repeat('t', 101));
      activity.findViewById(R.id.schedule_stream_submit_button).performClick();
      // The message is formatted with the entered length and then the limit, so the shown text has
      // to match both numbers exactly.
      final String titleMessage = activity.getString(R.string.scheduled_streams__title_too_long_title, 101, 100);
      StubServer.waitFor(() -> texts(root).contains(titleMessage));

      // The title is brought back within its limit so that the next submit gets past it to the
      // description check.
      title.setText("Match preview");
      // 1001 characters is one over the limit of 1000 given to the description message below.
      description.setText(repeat('d', 1001));
      activity.findViewById(R.id.schedule_stream_submit_button).performClick();
      final String descriptionMessage = activity.getString(R.string.scheduled_streams__description_too_long_title, 1001, 1000);
      StubServer.waitFor(() -> texts(root).contains(descriptionMessage));
      // Being refused leaves the form open; finishing it here would fail the test.
      assertFalse(activity.isFinishing());
   }

   /** A video, a date and a time: the checks that come before the title's and description's. */
   private static void fillTheRest(ScheduleStreamActivity activity) throws Exception {
      // A 1024-byte file of zeros in the cache directory is returned as the picked video.
      File file = new File(activity.getCacheDir(), "preview.mp4");
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(new byte[1024]);
      }
      activity.findViewById(R.id.schedule_stream_select_video_button).performClick();
      // The video picker's answer is delivered by hand: receiveResult replies to the intent the
      // button started, with RESULT_OK and the file's URI.
      shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent().setData(Uri.fromFile(file)));

      // Calendar.add rolls the month and year over as needed, for example from the 31st to the 1st
      // of the next month.
      Calendar tomorrow = Calendar.getInstance();
      tomorrow.add(Calendar.DAY_OF_MONTH, 1);
      activity.findViewById(R.id.schedule_stream_date_button).performClick();
      DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
      date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
      // onClick with BUTTON_POSITIVE runs the dialog's date-set handling as a tap on OK would, and
      // dismiss then closes the dialog.
      date.onClick(date, DialogInterface.BUTTON_POSITIVE);
      date.dismiss();
      activity.findViewById(R.id.schedule_stream_time_button).performClick();
      TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
      // 10:00 in 24-hour form, with the same positive-button click and dismiss as for the date.
      time.updateTime(10, 0);
      time.onClick(time, DialogInterface.BUTTON_POSITIVE);
      time.dismiss();
   }

   /**
    * A count of 0 or less returns an empty string.
    */
   private static String repeat(char c, int count) {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < count; i++) {
         builder.append(c);
      }
      return builder.toString();
   }
}
