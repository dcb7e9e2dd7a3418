/*
 * Told whether reporting a piece of content succeeded or failed.
 */
package com.dalrador.androidnative.core.interfaces;

public interface ReportContentListener {
    void onSuccess();
    void onFailure();
}
