package com.dalrador.androidnative.core.testing;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Marks tracked work on an idling resource and hands the message to the callback on the main
 * thread. The message {@link #FINISHED} marks the work as done and makes the resource idle; any
 * other message marks it as started and makes it busy.
 */
public class MessageDelayer {

    public static final String FINISHED = "Finished";

    public interface DelayerCallback {
        void onDone(String msg);
    }

    public static void processMessage(final String message, final DelayerCallback callback,
                                      @Nullable final SimpleIdlingResource idlingResource) {
        final boolean finished = FINISHED.equals(message);
        if (idlingResource != null && !finished) {
            idlingResource.setIdleState(false);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDone(message);
                }
                if (idlingResource != null && finished) {
                    idlingResource.setIdleState(true);
                }
            }
        });
    }
}
