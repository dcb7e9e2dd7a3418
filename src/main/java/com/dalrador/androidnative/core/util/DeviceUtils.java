/*
 * Both conversions scale a value to pixels with the display metrics of the context's resources, so
 * results follow the device density and, for sp, the font scale.
 */
package com.dalrador.androidnative.core.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions that use the display metrics of the given context.
 */
public class DeviceUtils {

    private DeviceUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The cast truncates, so 10.7 px becomes 10, while convertDpToPixel keeps the fraction.
     */
    public static int convertSpToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
