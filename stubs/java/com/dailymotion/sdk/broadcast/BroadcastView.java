// Stand-in for the Dailymotion broadcast SDK's BroadcastView (not served here): a camera and
// live-publishing device. This plain View keeps the broadcast state the app sets (stream key,
// orientation, camera, flash, microphone, publishing and recording) and tells its listener when
// recording stops; it captures and sends nothing.
package com.dailymotion.sdk.broadcast;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BroadcastView extends FrameLayout {

    public interface BroadcastViewListener {
        void onError(int errorCode, Exception e);

        void onRecordingStopped();
    }

    private BroadcastViewListener mListener;
    private String mStreamKey;
    private String mPublishUrl;
    private int mOrientation;
    private boolean mIsDisplayLandscape;
    private int mCamera = 0;
    private boolean mFlashEnabled;
    private boolean mMicrophoneEnabled = true;
    private boolean mRecording;
    private boolean mReleased;

    public BroadcastView(Context context) {
        super(context);
    }

    public void setBroadcastViewListener(BroadcastViewListener listener) {
        mListener = listener;
    }

    public void setStreamKey(String streamKey) {
        mStreamKey = streamKey;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setIsDisplayLandscape(boolean isDisplayLandscape) {
        mIsDisplayLandscape = isDisplayLandscape;
    }

    /**
     * The URL holds "%s" where the stream key goes.
     */
    public void startPublishing(String url) {
        if (mReleased) {
            return;
        }
        mPublishUrl = url != null && mStreamKey != null ? url.replace("%s", mStreamKey) : url;
        mRecording = true;
    }

    public void requestCamera(int cameraId) {
        mCamera = cameraId;
    }

    public void requestOtherCamera() {
        mCamera = mCamera == 0 ? 1 : 0;
        mFlashEnabled = false;
    }

    public void enableFlash() {
        mFlashEnabled = true;
    }

    public void disableFlash() {
        mFlashEnabled = false;
    }

    public void enableMicrophone() {
        mMicrophoneEnabled = true;
    }

    public void disableMicrophone() {
        mMicrophoneEnabled = false;
    }

    public void handleTouchEvent(MotionEvent event) {
        // No camera to focus or zoom.
    }

    public void stopRecording() {
        if (mRecording) {
            mRecording = false;
            if (mListener != null) {
                mListener.onRecordingStopped();
            }
        }
    }

    public void resumeRecording() {
        if (!mReleased && mPublishUrl != null) {
            mRecording = true;
        }
    }

    public void stopRecordingAndEndStream() {
        stopRecording();
        mPublishUrl = null;
    }

    public void release() {
        mRecording = false;
        mPublishUrl = null;
        mReleased = true;
    }
}
