/*
 * Both lookups walk down a context's chain of ContextWrapper base contexts and return the first
 * match. The AppCompat variant differs only in the type it accepts, so it passes over a plain
 * Activity and keeps unwrapping.
 */
package com.dalrador.androidnative.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Finds the activity behind a context, unwrapping context wrappers such as the ones views get.
 * Null when there is none.
 */
public class ContextUtils {

    /**
     * Throwing here makes even reflective instantiation fail, since the class offers only static
     * methods.
     */
    private ContextUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A context that is neither the wanted type nor a wrapper has no base context to
            // follow, so the search stops here.
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            // If getBaseContext returns null, the loop condition ends the search with null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static AppCompatActivity findAppCompatActivity(Context context) {
        while (context != null) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            // An Activity that is not an AppCompatActivity is still a ContextWrapper, so it is
            // unwrapped further rather than returned.
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
