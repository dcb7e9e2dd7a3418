/*
 * Builds the activity named by the package's launch intent and advances the main looper in timed
 * steps. It then dumps the screen as text and as a PNG. When a user property is given, it fills
 * the first two text fields, taps sign-in and polls until an activity start is recorded. It then
 * builds that activity by hand and dumps it the same way. Frames are paused, so drawing happens
 * only as settle moves the looper clock.
 */
package com.dalrador.androidnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.dalrador.androidnative.testing.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the stub server, launches the
 * launcher activity, prints the visible text of its screen and saves target/screen.png. With
 * -Dlaunch.user and -Dlaunch.password it signs in and shows the next screen as well.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
   @ClassRule
   public static StubServer server = new StubServer();

   @Test
   public void launch() throws Exception {
      // With the choreographer paused, frame callbacks wait on the looper and run as settle
      // advances its clock.
      ShadowChoreographer.setPaused(true);
      Context context = RuntimeEnvironment.getApplication();
      // This is the activity the manifest marks as the launcher. asSubclass throws if that class
      // is not an Activity.
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
      settle();
      show(activity, "target/screen.png");

      String user = System.getProperty("launch.user");
      if (user != null) {
         // The first two EditTexts in tree order are taken as the email and password fields. The
         // int[1] carries the count through the recursion.
         EditText[] fields = editTexts(activity.getWindow().getDecorView(), new EditText[2], new int[1]);
         fields[0].setText(user);
         // A missing password property signs in with an empty password.
         fields[1].setText(System.getProperty("launch.password", ""));
         activity.findViewById(com.dalrador.androidnative.home.R.id.email_sign_in_button).performClick();
         // Each settle moves the looper clock 2 seconds, so at most 200 rounds give sign-in 400
         // seconds of looper time. The loop peeks so the recorded intent is still there to be
         // taken below.
         for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            settle();
         }
         Intent next = shadowOf(activity).getNextStartedActivity();
         // If sign-in started nothing, the sign-in screen itself is saved, with whatever it now
         // shows.
         if (next == null) {
            show(activity, "target/screen-signin.png");
            return;
         }
         // Robolectric only records the started intent, so the next activity is built and set up
         // from it here.
         Activity nextActivity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
         settle();
         show(nextActivity, "target/screen-signin.png");
      }
   }

   /**
    * Twenty steps of 100 ms advance the looper clock by 2 seconds. The 25 ms sleeps add about half
    * a second of real time for work on other threads to post results back.
    */
   private static void settle() throws InterruptedException {
      for (int i = 0; i < 20; i++) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         Thread.sleep(25);
      }
   }

   private static void show(Activity activity, String png) throws Exception {
      View root = activity.getWindow().getDecorView();
      System.out.println("== " + activity.getClass().getSimpleName() + " ==");
      printText(root);
      // The bitmap takes the decor view's laid-out size, so the view must have been measured
      // before this call.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream(png)) {
         // PNG is lossless, so the quality argument of 100 has no effect on the output.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("saved " + png);
   }

   private static void printText(View view) {
      // isShown is false for a view under any hidden parent, so a hidden branch is skipped whole.
      if (!view.isShown()) {
         return;
      }
      if (view instanceof TextView) {
         TextView text = (TextView) view;
         // An empty field prints its hint in square brackets, so blank inputs still appear in the
         // dump.
         if (text.getText().length() > 0) {
            System.out.println(text.getText());
         } else if (text.getHint() != null) {
            System.out.println("[" + text.getHint() + "]");
         }
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            printText(((ViewGroup) view).getChildAt(i));
         }
      }
   }

   /**
    * Fills found in tree order and stops adding at found.length. An EditText met after that is
    * skipped, but the walk goes on. If the tree has fewer fields, the unused slots stay null, and
    * the same array is returned.
    */
   private static EditText[] editTexts(View view, EditText[] found, int[] count) {
      if (view instanceof EditText && count[0] < found.length) {
         found[count[0]++] = (EditText) view;
      } else if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            editTexts(((ViewGroup) view).getChildAt(i), found, count);
         }
      }
      return found;
   }
}
