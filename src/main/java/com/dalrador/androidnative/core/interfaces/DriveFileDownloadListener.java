/*
 * Called when a drive file download has finished.
 */
package com.dalrador.androidnative.core.interfaces;

public interface DriveFileDownloadListener {
    void onDownloadComplete();
}
