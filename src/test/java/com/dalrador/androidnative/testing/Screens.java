package com.dalrador.androidnative.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Finding, tapping and starting screens as a user would, for the tests that walk through the app. */
public final class Screens {
   private Screens() {
   }

   /** The first shown view under the given one that passes the test, in layout order. */
   public static View find(View view, Predicate<View> test) {
      if (view.isShown() && test.test(view)) {
         return view;
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** The first shown text view of the activity whose text holds the given text. */
   public static View text(Activity activity, String text) {
      return find(activity.getWindow().getDecorView(),
            v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
   }

   /** The first shown text view under the given one whose whole text is the given text. */
   public static View withText(View view, String text) {
      return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
   }

   /** Taps the view, or the nearest parent that answers taps. */
   public static void tap(View view) {
      while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
         view = (View) view.getParent();
      }
      view.performClick();
   }

   public static <T extends Activity> T start(Class<T> type, Intent intent) {
      return Robolectric.buildActivity(type, intent).setup().get();
   }

   /** Waits for the activity to start another, and takes that intent. */
   public static Intent nextStarted(Activity activity) throws Exception {
      StubServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      return shadowOf(activity).getNextStartedActivity();
   }
}
