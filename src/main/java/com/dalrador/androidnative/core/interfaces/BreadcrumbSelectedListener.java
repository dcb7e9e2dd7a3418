/*
 * Receives the DriveFile behind the breadcrumb the user picked.
 */
package com.dalrador.androidnative.core.interfaces;

import com.dalrador.androidnative.core.models.DriveFile;

public interface BreadcrumbSelectedListener {
    void onBreadcrumbSelected(DriveFile driveFile);
}
