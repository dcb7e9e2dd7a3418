package com.dalrador.androidnative.core.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalrador.androidnative.core.R;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void drawFramesAsTheClockMoves() {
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
      StubServer.waitFor(() -> list.getAdapter().getCount() > 0);
      assertEquals("Season Fixtures.pdf", list.getAdapter().getItem(0));
      assertEquals(View.GONE, drive.findViewById(R.id.drive_empty_text).getVisibility());
   }

   @Test
   public void aMembersEmptyDriveShowsTheEmptyMessage() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      // As a profile's "more" screen opens another member's drive.
      final DriveActivity drive = Robolectric.buildActivity(DriveActivity.class,
            DriveActivity.newIntent(RuntimeEnvironment.getApplication(), false, 21, null, false)).setup().get();
      StubServer.waitFor(() -> drive.findViewById(R.id.drive_empty_text).getVisibility() == View.VISIBLE);
      assertEquals(0, ((ListView) drive.findViewById(R.id.drive_list_view)).getAdapter().getCount());
   }
}
