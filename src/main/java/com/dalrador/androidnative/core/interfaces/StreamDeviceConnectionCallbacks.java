/*
 * Told whether a stream's connection is poor, worth a warning, or good.
 */
package com.dalrador.androidnative.core.interfaces;

public interface StreamDeviceConnectionCallbacks {
    void handlePoorConnectionError();
    void handlePoorConnectionWarning();
    void handleGoodConnectionUpdate();
}
