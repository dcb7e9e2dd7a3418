package com.dalrador.androidnative.core.util;

import java.util.Map;

/**
 * Logging facade used throughout the app. The plain log methods are no-ops; the long response
 * methods delegate to LogUtils.
 */
public class DLog {

    /**
     * Default tag for log messages.
     */
    public static final String TAG = "Dalrador";

    private DLog() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * The plain log methods do nothing, but string concatenation at their call sites is still
     * evaluated.
     */
    public static void v(String info) {
    }

    public static void v(String tag, String info) {
    }

    public static void wtf(String info) {
    }

    public static void wtf(String tag, String info) {
    }

    public static void d(String info) {
    }

    public static void d(String tag, String info) {
    }

    public static void e(String error) {
    }

    public static void e(String tag, String error) {
    }

    public static void i(String info) {
    }

    public static void i(String tag, String info) {
    }

    public static void w(String error) {
    }

    public static void w(String tag, String error) {
    }

    /**
     * Passes a possibly large response on to LogUtils.
     *
     * @param response The string response
     */
    public static void logLongResponse(String response) {
        // Only the long response methods reach LogUtils, so only they can produce output.
        LogUtils.logLongResponse(response);
    }

    /**
     * Passes a possibly large response on to LogUtils.
     *
     * @param response The string response
     * @param tag      The tag to send
     */
    public static void logLongResponse(String response, String tag) {
        LogUtils.logLongResponse(response, tag);
    }

    /**
     * Passes a possibly large response on to LogUtils.
     *
     * @param response The string response
     * @param tag      The tag to send
     * @param chunk    The size of the chunking to do
     */
    public static void logLongResponse(String response, String tag, int chunk) {
        LogUtils.logLongResponse(response, tag, chunk);
    }

    /**
     * Used to flatten out a map and just log its contents. This is useful for debugging.
     * Will just log them under "Dalrador" tag.
     *
     * @param map The map to log
     */
    public static void flattenMap(Map<String, Object> map) {
        // DLog.TAG has the same value LogUtils uses as its default tag.
        DLog.flattenMap(map, DLog.TAG);
    }

    /**
     * Used to flatten out a map and just log its contents. This is useful for debugging.
     * Will just log them under the specific tag.
     *
     * @param map The map to log
     * @param tag The tag for the message
     */
    public static void flattenMap(Map<String, Object> map, final String tag) {
        // Because DLog.i does nothing, this prints nothing. The entries are still iterated and
        // each value converted to a string.
        DLog.i(tag, "Flattened map: --------------------------------");
        // A null map throws NullPointerException here.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            DLog.i(tag, entry.getKey() + ": " + entry.getValue());
        }
        DLog.i(tag, "-----------------------------------------------");
    }
}
