package com.dalrador.androidnative.core.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.dalrador.androidnative.core.R;

/**
 * Util class for colors and theming
 */
public class ColorUtils {

    private ColorUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    /**
     * Used to get the color for the icons of the Toolbar, read from the primary text color of
     * the custom Toolbar theme.
     *
     * @param context Context that the Toolbar color is being created for
     * @return The integer color to be used
     */
    public static int getToolbarIconColor(Context context) {
        int[] attributes = {android.R.attr.textColorPrimary};
        // The attribute is read from the toolbar style resource, not from the context's current
        // theme.
        TypedArray typedArray = context.obtainStyledAttributes(R.style.CustomToolbarTheme, attributes);
        // White is the fallback when the style lacks the attribute. The TypedArray is recycled
        // before returning because these arrays are pooled.
        int color = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
        return color;
    }

}
