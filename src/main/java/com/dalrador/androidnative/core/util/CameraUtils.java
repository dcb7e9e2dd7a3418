/*
 * Probes the first camera by opening it and releasing it at once, then reports whether it is
 * available through the activity's callback. The check runs synchronously on the calling thread.
 */
package com.dalrador.androidnative.core.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import com.dalrador.androidnative.core.interfaces.Callbacks;

/**
 * Checks that a camera can be opened. The result goes to the activity when it implements
 * {@link Callbacks.CameraUtils}.
 */
public class CameraUtils {

    private final Context mContext;
    private final Activity mActivity;

    public CameraUtils(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    @SuppressWarnings("deprecation")
    public void checkCameraStatus() {
        // Stays false when there is no camera, when open returns null, or when it throws, for
        // example because another app holds the camera.
        boolean available = false;
        if (Camera.getNumberOfCameras() > 0) {
            try {
                Camera camera = Camera.open(0);
                if (camera != null) {
                    // Released at once so the probe does not keep the camera locked.
                    camera.release();
                    available = true;
                }
            } catch (RuntimeException e) {
                DLog.e("The camera could not be opened: " + e.getMessage());
            }
        }

        // An activity that lacks the callback interface gets no result.
        if (mActivity instanceof Callbacks.CameraUtils) {
            if (available) {
                ((Callbacks.CameraUtils) mActivity).onCheckCameraSuccess();
            } else {
                ((Callbacks.CameraUtils) mActivity).onCheckCameraError();
            }
        }
    }
}
