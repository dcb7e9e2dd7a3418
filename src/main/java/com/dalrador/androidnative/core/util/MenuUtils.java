/*
 * An options menu item is recoloured by replacing its title with a copy carrying one colour span
 * and by tinting its icon. A null item is left alone.
 */
package com.dalrador.androidnative.core.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

/**
 * Helpers for options menu items.
 */
public class MenuUtils {

    private MenuUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Colours the item's title, and tints its icon when it has one.
     */
    public static void setMenuItemColor(MenuItem menuItem, int color) {
        if (menuItem == null) {
            return;
        }
        CharSequence title = menuItem.getTitle();
        if (title != null) {
            // The title is copied as plain text, so any spans it already carried are dropped and
            // only the new colour span remains.
            SpannableString coloredTitle = new SpannableString(title.toString());
            coloredTitle.setSpan(new ForegroundColorSpan(color), 0, coloredTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(coloredTitle);
        }
        if (menuItem.getIcon() != null) {
            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other users of the same drawable resource.
            menuItem.getIcon().mutate().setTint(color);
        }
    }
}
