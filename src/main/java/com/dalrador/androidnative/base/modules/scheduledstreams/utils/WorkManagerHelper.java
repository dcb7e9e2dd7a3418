package com.dalrador.androidnative.base.modules.scheduledstreams.utils;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Names shared by everything that enqueues or watches the scheduled stream upload worker.
 */
public class WorkManagerHelper {

    private static final String UPLOAD_SCHEDULED_STREAMS_TAG = "upload_scheduled_streams";

    private WorkManagerHelper() {
    }

    public static String getUploadScheduledStreamsTag() {
        return UPLOAD_SCHEDULED_STREAMS_TAG;
    }

    /**
     * One unique name per app, so a new upload replaces any earlier one.
     */
    public static String getUploadScheduledStreamsUniqueName(Context context) {
        return context.getPackageName() + ".upload_scheduled_stream";
    }

    /**
     * True while an upload worker is enqueued or running. Throws IllegalStateException when there
     * is no context to reach WorkManager with.
     */
    public static boolean isUploadWorkerRunning(Context context) {
        if (context == null) {
            throw new IllegalStateException("No context to reach WorkManager");
        }

        try {
            List<WorkInfo> workInfos = WorkManager.getInstance(context).getWorkInfosByTag(UPLOAD_SCHEDULED_STREAMS_TAG).get();
            for (WorkInfo workInfo : workInfos) {
                if (workInfo.getState() == WorkInfo.State.ENQUEUED || workInfo.getState() == WorkInfo.State.RUNNING) {
                    return true;
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            return false;
        }
        return false;
    }
}
