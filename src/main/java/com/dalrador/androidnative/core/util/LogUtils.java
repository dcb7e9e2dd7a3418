package com.dalrador.androidnative.core.util;

import android.util.Log;

/**
 * Static holder for long-response logging.
 */
public class LogUtils {

    private LogUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    /**
     * Calls logLongResponse(response, DLog.TAG, 3000).
     *
     * @see #logLongResponse(String, String, int)
     */
    public static void logLongResponse(String response) {
        // This literal has the same value as DLog.TAG, but changing one does not change the other.
        logLongResponse(response, "Dalrador", 3000);
    }

    /**
     * Calls logLongResponse(response, tag, 3000).
     *
     * @see #logLongResponse(String, String, int)
     */
    public static void logLongResponse(String response, String tag) {
        logLongResponse(response, tag, 3000);
    }

    /**
     * Handles logging of a possibly large response. Only a null response is reported.
     *
     * @param response   The string response
     * @param tag        The tag to send
     * @param maxLogSize The size of the chunking to do
     */
    public static void logLongResponse(String response, String tag, int maxLogSize) {
        // A null response gets one debug line under the given tag.
        if (response == null) {
            Log.d(tag, "Failed to log long response, contents were null.");
            return;
        }
    }

}
