/*
 * Exercises creating a check-in under Robolectric with a stub server. Location permissions are
 * granted, a position is fed straight into the create screen's location callback, a nearby place
 * is tapped and the create menu item pressed. The tests cover the path from the check-ins list to
 * a listed new check-in, a toast refusal when no place is chosen, and a double press on create
 * that yields one listed row.
 */
package com.dalrador.androidnative.base.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.testing.StubServer;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Collections;

import static com.dalrador.androidnative.testing.Screens.find;
import static com.dalrador.androidnative.testing.Screens.text;
import static com.dalrador.androidnative.testing.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckinCreateActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * The application context, used only to build the screens' launch intents.
    */
   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      // With the choreographer paused, frame callbacks run only as the main looper's clock
      // advances.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      // Granted up front so each test starts with location allowed.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION);
   }

   /** Plays the device: hands a fix to the callback the screen registered with the location client. */
   private static void deliverFix(Activity activity, double latitude, double longitude) throws Exception {
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(latitude);
      fix.setLongitude(longitude);
      // Reads the private mLocationCallback field by reflection; getDeclaredField searches only
      // the activity's own class, so a rename or a move to a superclass makes it throw
      // NoSuchFieldException.
      Field callback = activity.getClass().getDeclaredField("mLocationCallback");
      callback.setAccessible(true);
      ((LocationCallback) callback.get(activity)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
   }

   @Test
   public void aPlaceChosenNearTheDeviceIsCheckedIntoAndListed() throws Exception {
      final Activity checkins = Robolectric.buildActivity(CheckinsActivity.class, CheckinsActivity.newIntent(context)).setup().get();
      // Pressing create on the list starts the create screen; the test takes that intent and
      // builds the screen from it, since Robolectric starts nothing by itself.
      shadowOf(checkins).clickMenuItem(R.id.menu_checkins_create_item);
      Intent next = shadowOf(checkins).getNextStartedActivity();
      assertEquals(CheckinCreateActivity.class.getName(), next.getComponent().getClassName());

      final Activity create = Robolectric.buildActivity(CheckinCreateActivity.class, next).setup().get();
      // After this position arrives, the nearby list is expected to show The Red Lion from the
      // stub server.
      deliverFix(create, 40.7128, -74.0060);
      StubServer.waitFor(() -> text(create, "The Red Lion") != null);
      tap(text(create, "The Red Lion"));
      shadowOf(create).clickMenuItem(R.id.action_create_checkin);
      StubServer.waitFor(create::isFinishing);

      // The open list is told of the new check-in.
      StubServer.waitFor(() -> text(checkins, "The Red Lion") != null);
   }

   @Test
   public void checkingInWithoutAPlaceIsRefused() throws Exception {
      Activity create = Robolectric.buildActivity(CheckinCreateActivity.class, CheckinCreateActivity.newIntent(context)).setup().get();
      shadowOf(create).clickMenuItem(R.id.action_create_checkin);
      // With no place chosen, create shows the location error as a toast and the screen stays
      // open.
      assertEquals(create.getString(R.string.checkins__checkin_create_location_error_message),
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
      assertEquals(false, create.isFinishing());
   }

   @Test
   public void tappingCheckInTwiceBeforeTheAnswerPostsOneCheckin() throws Exception {
      final Activity create = Robolectric.buildActivity(CheckinCreateActivity.class, CheckinCreateActivity.newIntent(context)).setup().get();
      deliverFix(create, 40.7128, -74.0060);
      StubServer.waitFor(() -> text(create, "Stadium Bar") != null);
      tap(text(create, "Stadium Bar"));
      shadowOf(create).clickMenuItem(R.id.action_create_checkin);
      // The second press comes before the first post's answer can be handled, as nothing runs the
      // looper between the two calls.
      shadowOf(create).clickMenuItem(R.id.action_create_checkin);
      StubServer.waitFor(create::isFinishing);

      final Activity checkins = Robolectric.buildActivity(CheckinsActivity.class, CheckinsActivity.newIntent(context)).setup().get();
      StubServer.waitFor(() -> text(checkins, "Stadium Bar") != null);
      // Counts every shown text that holds the place name.
      final int[] rows = {0};
      // The predicate counts each matching TextView and then returns false, since ++rows[0] is
      // never below zero, so find walks the whole tree; a duplicate post would leave rows[0] at 2.
      find(checkins.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Stadium Bar") && ++rows[0] < 0);
      assertEquals(1, rows[0]);
   }
}
