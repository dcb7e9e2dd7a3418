package com.dalrador.androidnative.core.util;

import android.content.Context;

/**
 * Utils class for checking the brand of the customer's app
 */
public class BrandUtils {

    /**
     * Only static checks are offered; the throw also blocks construction through reflection.
     */
    private BrandUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Package name of the branded app checked by {@link #isBuckeyeScoop(Context)}
     */
    private static final String ID_BUCKEYE_SCOOP = "com.dalrador.buckeye.scoop";

    /**
     * Package name of the branded app checked by {@link #isWooWooWorld(Context)}
     */
    private static final String ID_WOO_WOO = "com.dalrador.woowoo";

    /**
     * Used to check if the app is the branded app with package name {@link #ID_BUCKEYE_SCOOP}
     *
     * @param context Context of the activity
     * @return Whether that app ID is being used.
     */
    public static boolean isBuckeyeScoop(Context context) {
        // This is an exact match against the running app's package name, so a build whose
        // application ID has a suffix will not match.
        return context.getPackageName().equals(ID_BUCKEYE_SCOOP);
    }

    /**
     * Used to check if the app is the branded app with package name {@link #ID_WOO_WOO}
     *
     * @param context Context of the activity
     * @return Whether that app ID is being used.
     */
    public static boolean isWooWooWorld(Context context) {
        return context.getPackageName().equals(ID_WOO_WOO);
    }

}
