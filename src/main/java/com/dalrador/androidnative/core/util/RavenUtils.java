/*
 * Logs a throwable at error or warning level under one tag, passing the throwable so its stack
 * trace is kept and prefixing a message built from its text and any extras.
 */
package com.dalrador.androidnative.core.util;

import android.util.Log;

import java.util.Map;

/**
 * Error reporting. Reports are written to the log with their extra data.
 */
public class RavenUtils {

    private static final String TAG = "RavenUtils";

    private RavenUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static void reportError(Throwable throwable, Map<String, ?> extras) {
        Log.e(TAG, describe(throwable, extras), throwable);
    }

    public static void reportWarning(Throwable throwable, Map<String, ?> extras) {
        Log.w(TAG, describe(throwable, extras), throwable);
    }

    private static String describe(Throwable throwable, Map<String, ?> extras) {
        StringBuilder builder = new StringBuilder();
        builder.append(throwable != null ? throwable.getMessage() : "null");
        if (extras != null && !extras.isEmpty()) {
            // An empty map adds nothing; otherwise a message "boom" with extras {id=3} becomes
            // "boom {id=3}".
            builder.append(' ').append(extras);
        }
        return builder.toString();
    }
}
