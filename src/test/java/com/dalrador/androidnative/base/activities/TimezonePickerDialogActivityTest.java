/*
 * Checks the time zone picker's round trip, with no server involved. Opened for a zone with a
 * caller id, the picker's first row shows a zone at the caller's offset. Tapping that row finishes
 * the activity with RESULT_OK, the chosen zone and the same caller id.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimezonePickerDialogActivityTest {

   @Test
   public void aTappedZoneIsReturnedWithTheCallerId() {
      // The caller id 7 is an arbitrary value that must come back unchanged in the result intent.
      TimezonePickerDialogActivity activity = Robolectric.buildActivity(TimezonePickerDialogActivity.class,
            TimezonePickerDialogActivity.newIntent(RuntimeEnvironment.getApplication(), TimeZone.getTimeZone("Asia/Tokyo"), 7, new Date()))
            .setup().get();
      // Running the pending main-looper tasks lets the RecyclerView bind and lay out its rows
      // before they are read.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      RecyclerView list = activity.findViewById(R.id.timezone_select_view);
      assertTrue(list.getChildCount() > 0);

      // The list opens at the caller's zone.
      View row = list.getChildAt(0);
      String shown = SettingsActivityTest.textOf(row.findViewById(R.id.timezone_list_row_name_text));
      // Raw offsets are compared instead of ids, so any zone that shares the caller's standard
      // offset passes as the first row.
      assertEquals(TimeZone.getTimeZone("Asia/Tokyo").getRawOffset(), TimeZone.getTimeZone(shown).getRawOffset());
      row.performClick();

      assertTrue(activity.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
      Intent result = shadowOf(activity).getResultIntent();
      assertEquals(shown, ((TimeZone) result.getSerializableExtra(TimezonePickerDialogActivity.KEY_TIMEZONE)).getID());
      // The default of -1 makes a missing extra fail the check instead of matching.
      assertEquals(7, result.getIntExtra(TimezonePickerDialogActivity.KEY_CALLER_ID, -1));
   }
}
