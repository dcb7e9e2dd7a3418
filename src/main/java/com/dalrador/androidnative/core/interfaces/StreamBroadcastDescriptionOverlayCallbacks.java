/*
 * Actions that the stream broadcast description overlay asks its host to perform.
 */
package com.dalrador.androidnative.core.interfaces;

public interface StreamBroadcastDescriptionOverlayCallbacks {
    void launchStreamOptionsActivity();
    void toggleCamera();
    void updateDefaultSettings();
}
