/*
 * Wraps a WorkManager Data under fixed keys. The static makeData builds it on the worker side, and
 * the getters read it back with defaults: 0 for the numbers, null for the strings and true for
 * canRetry. A null Data is treated as empty, so a WorkInfo without progress yields only the
 * defaults.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.models;

import androidx.work.Data;

/**
 * Progress of a scheduled stream upload, as the upload worker publishes it in its progress Data
 * and the list reads it back from WorkInfo.getProgress().
 */
public class UploadProgress {

    private static final String KEY_PERCENTAGE = "percentage";
    private static final String KEY_TOTAL_BYTES = "total_bytes";
    private static final String KEY_UPLOADED_BYTES = "uploaded_bytes";
    private static final String KEY_VIDEO_TITLE = "video_title";
    private static final String KEY_CAN_RETRY = "can_retry";
    private static final String KEY_ERROR_MESSAGE = "error_message";

    private final Data mData;

    public UploadProgress(Data data) {
        // Replacing null with Data.EMPTY means the getters never need a null check.
        mData = data != null ? data : Data.EMPTY;
    }

    public static Data makeData(int percentage, long totalBytes, long uploadedBytes, String videoTitle, boolean canRetry) {
        // This overload passes no error message, so getErrorMessage returns null for data built
        // here.
        return makeData(percentage, totalBytes, uploadedBytes, videoTitle, canRetry, null);
    }

    public static Data makeData(int percentage, long totalBytes, long uploadedBytes, String videoTitle, boolean canRetry, String errorMessage) {
        return new Data.Builder()
                .putInt(KEY_PERCENTAGE, percentage)
                .putLong(KEY_TOTAL_BYTES, totalBytes)
                .putLong(KEY_UPLOADED_BYTES, uploadedBytes)
                .putString(KEY_VIDEO_TITLE, videoTitle)
                .putBoolean(KEY_CAN_RETRY, canRetry)
                .putString(KEY_ERROR_MESSAGE, errorMessage)
                .build();
    }

    public int getPercentageComplete() {
        // 0 when the key is absent, for example before the worker has published any progress.
        return mData.getInt(KEY_PERCENTAGE, 0);
    }

    public long getTotalBytes() {
        return mData.getLong(KEY_TOTAL_BYTES, 0);
    }

    public long getUploadedBytes() {
        // The percentage is stored separately, not derived here. With 25 of 100 bytes uploaded,
        // the caller would see 25 and 100 from these getters, and whatever percentage the worker
        // put in.
        return mData.getLong(KEY_UPLOADED_BYTES, 0);
    }

    public String getVideoTitle() {
        return mData.getString(KEY_VIDEO_TITLE);
    }

    /**
     * Progress that never said otherwise (finished work carries no progress) allows a retry.
     */
    public boolean canRetry() {
        return mData.getBoolean(KEY_CAN_RETRY, true);
    }

    public String getErrorMessage() {
        return mData.getString(KEY_ERROR_MESSAGE);
    }
}
