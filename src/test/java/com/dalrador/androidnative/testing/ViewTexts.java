/*
 * Collects the text of each TextView under a view, the view itself included, depth-first and
 * without checking visibility; texts returns a new list that the recursive collect fills in layout
 * order.
 */
package com.dalrador.androidnative.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The text of every text view under a view, shown or not, in layout order. */
public final class ViewTexts {
   private ViewTexts() {
   }

   public static List<String> texts(View view) {
      List<String> found = new ArrayList<>();
      collect(view, found);
      return found;
   }

   private static void collect(View view, List<String> found) {
      if (view instanceof TextView) {
         found.add(((TextView) view).getText().toString());
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
         }
      }
   }
}
