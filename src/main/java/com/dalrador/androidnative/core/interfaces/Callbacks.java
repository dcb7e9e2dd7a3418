/*
 * Groups nested callback interfaces by the helper that calls them: back-button handling for
 * activities and fragments, the outcome of a camera check, and the outcome of camera and
 * microphone permission requests.
 */
package com.dalrador.androidnative.core.interfaces;

public interface Callbacks {

    interface BackStackUtils {
        void setShouldCloseActivityOnBackPressed(boolean shouldClose);
        boolean shouldCloseActivityOnBackPressed();
        void handleBackButtonPressed();
    }

    interface FragmentBackStackUtils {
        boolean isScrolledToTop();
        void scrollToTop();
    }

    interface CameraUtils {
        void onCheckCameraSuccess();
        void onCheckCameraError();
    }

    interface DevicePermissionUtils {
        void handleCameraPermissionSuccess();
        void handleMicrophonePermissionSuccess();
        void handlePermissionsCheckError();
    }
}
