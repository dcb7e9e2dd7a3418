package com.dalrador.androidnative.streaming.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalrador.androidnative.core.interfaces.StreamDeviceConnectionCallbacks;
import com.dalrador.androidnative.core.util.DLog;

/**
 * Watches the device's network while a broadcast is published and reports its quality to the
 * listener: an error when there is no usable connection, a warning when the upload bandwidth is too
 * low for a live stream, and an update when the connection is good again. The listener is only
 * told when the quality changes. Checks run on the main thread between onResume and onPause.
 */
public class DeviceConnectionManager {

    /**
     * Time between two checks of the connection.
     */
    private static final int CHECK_INTERVAL = 3 * 1000;

    /**
     * Upload bandwidth, in kbps, below which the connection counts as poor.
     */
    private static final int POOR_UPSTREAM_BANDWIDTH_KBPS = 1000;

    private static final int QUALITY_UNKNOWN = -1;
    private static final int QUALITY_GOOD = 0;
    private static final int QUALITY_POOR = 1;
    private static final int QUALITY_NONE = 2;

    private final ConnectivityManager mConnectivityManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private StreamDeviceConnectionCallbacks mListener;
    private int mLastQuality = QUALITY_UNKNOWN;
    private boolean mMonitoring = false;

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMonitoring) {
                checkConnection();
                mHandler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public DeviceConnectionManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setListener(StreamDeviceConnectionCallbacks listener) {
        mListener = listener;
    }

    public void onResume() {
        if (!mMonitoring) {
            mMonitoring = true;
            // The first result after a resume is always reported.
            mLastQuality = QUALITY_UNKNOWN;
            mHandler.post(mCheckRunnable);
        }
    }

    public void onPause() {
        mMonitoring = false;
        mHandler.removeCallbacks(mCheckRunnable);
    }

    private void checkConnection() {
        int quality = getConnectionQuality();
        if (quality == mLastQuality) {
            return;
        }
        mLastQuality = quality;
        DLog.v("DeviceConnectionManager: connection quality changed to " + quality);

        if (mListener == null) {
            return;
        }

        switch (quality) {
            case QUALITY_NONE:
                mListener.handlePoorConnectionError();
                break;
            case QUALITY_POOR:
                mListener.handlePoorConnectionWarning();
                break;
            default:
                mListener.handleGoodConnectionUpdate();
                break;
        }
    }

    private int getConnectionQuality() {
        if (mConnectivityManager == null) {
            return QUALITY_GOOD;
        }

        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return QUALITY_NONE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
            // A bandwidth of 0 means the platform gives no estimate, which is not taken as poor.
            if (capabilities != null) {
                int upstreamKbps = capabilities.getLinkUpstreamBandwidthKbps();
                if (upstreamKbps > 0 && upstreamKbps < POOR_UPSTREAM_BANDWIDTH_KBPS) {
                    return QUALITY_POOR;
                }
            }
        }

        return QUALITY_GOOD;
    }
}
