package com.dalrador.androidnative.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dalrador.androidnative.core.R;

/**
 * Asks for the camera and microphone permissions a broadcast needs. The answers come back to the
 * activity's onRequestPermissionsResult with request code {@link #REQUEST_CODE_CAMERA} or
 * {@link #REQUEST_CODE_MICROPHONE}; a permission already granted is answered at once.
 */
public class DevicePermissionUtils {

    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_MICROPHONE = 2;

    private final Context mContext;
    private final Activity mActivity;

    public DevicePermissionUtils(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    public void checkCameraPermissions() {
        if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    public void checkMicrophonePermissions() {
        if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_MICROPHONE);
        }
    }

    /**
     * Explains that broadcasting needs the camera and microphone, and offers the app's settings
     * where they can be allowed.
     */
    public void showPermissionRequiredPrompt() {
        Context context = mActivity != null ? mActivity : mContext;
        if (context == null || (mActivity != null && mActivity.isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.device_permissions_required_title)
                .setMessage(R.string.device_permissions_required_message)
                .setPositiveButton(R.string.device_permissions_required_settings_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context appContext = mContext != null ? mContext : mActivity;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", appContext.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
