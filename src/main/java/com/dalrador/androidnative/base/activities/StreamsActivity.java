/*
 * Hosts the streams fragment declared in its layout and passes permission and camera-check results
 * to it. onCreate decodes an optional Group extra, finds the fragment, hands it the group when
 * there is one and then initializes it, so setGroup always comes before initialize.
 * onRequestPermissionsResult turns the camera and microphone request codes into success or error
 * calls, and each of these forwards to the fragment.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.fragments.StreamsFragment;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.util.DevicePermissionUtils;

public class StreamsActivity extends BaseDalradorActivity implements Callbacks.DevicePermissionUtils, Callbacks.CameraUtils {
    private StreamsFragment mStreamsFragment;

    private static final String KEY_GROUP = "group";
    /**
     * Stays null when the activity was started without a group, and the fragment is then
     * initialized without calling setGroup.
     */
    private Group mGroup;

    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, StreamsActivity.class);
        // The extra is left out for a null group, so the hasExtra check in onCreate leaves mGroup
        // null.
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        return intent;
    }
    /**
     * Called when the activity is created.  This happens before it becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streams);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_streams_activity);
        setSupportActionBar(toolbar);
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment comes from the layout inflated just above, so setContentView has to run
        // first.
        mStreamsFragment = (StreamsFragment) fragmentManager.findFragmentById(R.id.streams_fragment);
        // The group is passed before initialize so the fragment can use it during initialization.
        if (mGroup != null) {
            mStreamsFragment.setGroup(mGroup);
        }
        mStreamsFragment.initialize();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without a fragment there is nothing to notify, so the result is dropped after the base
        // class has seen it.
        if (mStreamsFragment == null) {
            return;
        }
        // 1: camera permission request, 2: microphone permission request
        if (requestCode == DevicePermissionUtils.REQUEST_CODE_CAMERA) {
            // Only the first grant result is checked. An empty array, which Android delivers when
            // the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleCameraPermissionSuccess();
            } else {
                handlePermissionsCheckError();
            }
        } else if (requestCode == DevicePermissionUtils.REQUEST_CODE_MICROPHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleMicrophonePermissionSuccess();
            } else {
                handlePermissionsCheckError();
            }
        }
    }

    @Override
    public void onCheckCameraSuccess() {
        // Camera check outcomes are passed to the fragment unchanged.
        mStreamsFragment.onCheckCameraSuccess();
    }

    @Override
    public void onCheckCameraError() {
        mStreamsFragment.onCheckCameraError();
    }

    @Override
    public void handleCameraPermissionSuccess() {
        // Forwards only when the fragment was found in onCreate.
        if (mStreamsFragment != null) {
            mStreamsFragment.handleCameraPermissionSuccess();
        }
    }

    @Override
    public void handleMicrophonePermissionSuccess() {
        // Called from onRequestPermissionsResult only after that method has checked that the
        // fragment exists.
        mStreamsFragment.handleMicrophonePermissionSuccess();
    }

    @Override
    public void handlePermissionsCheckError() {
        // Forwards only when the fragment was found. A denial of either permission ends up here.
        if (mStreamsFragment != null) {
            mStreamsFragment.handlePermissionsCheckError();
        }
    }
}
