/*
 * A WorkManager job that creates a scheduled stream on the server by posting its settings together
 * with the video file. It reports progress both through setProgressAsync and through a foreground
 * notification. Its input is a StreamConfiguration stored as JSON under "KEY" by
 * createInputDataForUri. doWork parses it, saves that JSON in shared preferences, rejects streams
 * whose start time can no longer be met, builds the POST parameters and sends them with
 * Request.post. The worker thread then blocks on a one-shot latch until a response callback
 * records the outcome in mUploadSuccessful and releases it; that field decides the Result.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.scheduledstreams.activities.ScheduledStreamsListActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.models.StreamConfiguration;
import com.dalrador.androidnative.base.modules.scheduledstreams.models.UploadProgress;
import com.dalrador.androidnative.base.modules.scheduledstreams.repositories.ScheduledStreamRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.classes.MediaUpload;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.ProgressRequestBody;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import okhttp3.Headers;

public class ScheduledStreamUploadWorker extends Worker {

    public static final String TAG = "ScheduledStreamUploadWorker";

    /**
     * Each notification kind has its own tag and id pair; the UPDATE pair is the progress
     * notification and is cancelled from many paths.
     */
    private static final int UPDATE_NOTIFICATION_ID = 53;
    private static final int COMPLETED_NOTIFICATION_ID = 63;
    private static final int CANCELLED_NOTIFICATION_ID = 73;
    private static final int ENQUEUED_NOTIFICATION_ID = 83;
    private static final int FAILED_NOTIFICATION_ID = 93;

    private static final String UPDATE_NOTIFICATION_TAG = ScheduledStreamUploadWorker.class.getSimpleName() + "_UPDATE";
    private static final String COMPLETED_NOTIFICATION_TAG = ScheduledStreamUploadWorker.class.getSimpleName() + "_COMPLETED";
    private static final String CANCELLED_NOTIFICATION_TAG = ScheduledStreamUploadWorker.class.getSimpleName() + "_CANCELLED";
    private static final String ENQUEUED_NOTIFICATION_TAG = ScheduledStreamUploadWorker.class.getSimpleName() + "_ENQUEUED";
    private static final String FAILED_NOTIFICATION_TAG = ScheduledStreamUploadWorker.class.getSimpleName() + "_FAILED";

    /**
     * Count of one: the first countDown from any response callback releases doUpload, and any
     * later countDown has no further effect.
     */
    private final CountDownLatch mConcurrencyCountDownLatch = new CountDownLatch(1);

    private String mRequestTag;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Percentage from 0 to 100, recomputed on each progress callback and used for both the
     * progress data and the notification.
     */
    private int mNotificationProgress = 0;
    private boolean mIsFailed = false;
    private String mNotificationChannelId;
    private String mNotificationChannelTitle;

    /**
     * Reset to zero at the start of each doUpload and summed by the progress listener;
     * mFileSizeBytes is the total it is measured against.
     */
    private long mTotalTransferredBytes;
    private long mFileSizeBytes;

    private NotificationCompat.Builder mNotificationBuilder;

    private StreamConfiguration mConfiguration;

    private PendingIntent mPendingIntent;

    private Group mGroup;

    /**
     * The channel id and title come from string resources here, so createChannel and every
     * notification builder share one channel.
     */
    public ScheduledStreamUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        mNotificationChannelTitle = context.getResources().getString(R.string.notification_channel_id__media_upload__display_text);
        mNotificationChannelId = context.getString(R.string.notification_channel_id__media_upload__scheduled_stream);
    }

    /**
     * Uses the same shared Gson instance and the same "KEY" that extractStreamConfiguration reads
     * back.
     */
    public static Data createInputDataForUri(StreamConfiguration streamConfiguration) {
        Data.Builder builder = new Data.Builder();
        builder.putString("KEY", Dalrador.mGson.toJson(streamConfiguration));
        return builder.build();
    }

    /**
     * A group id of -1 means no group, and a group takes precedence over streamAs; for example
     * groupId 12 with streamAs COMMUNITY still gets the group endpoint.
     */
    private String determineEndpoint(StreamConfiguration configuration) {
        if (configuration.getGroupId() != -1) {
            return Endpoints.postCreateGroupStream(configuration.getGroupId());
        } else if (configuration.getStreamAs() == StreamConfiguration.StreamAs.COMMUNITY) {
            return Endpoints.postCreateCommunityStream();
        } else {
            return Endpoints.postCreateStream();
        }
    }

    @Override
    public Result doWork() {
        // The manager is set here, before doUpload, because the callbacks, progress listener and
        // createChannel all use it; the cancel removes a progress notification left behind by an
        // earlier run.
        mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
        mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);

        return doUpload();
    }

    /**
     * Parses only once. When parsing succeeds, the raw JSON is kept in private preferences named
     * after the package with dots turned into underscores, followed by "stream_config"; for
     * example "a.b.c" becomes "a_b_cstream_config". commit writes synchronously, which is
     * acceptable on the worker thread.
     */
    private void extractStreamConfiguration() {
        if (mConfiguration == null) {
            String jsonConfig = getInputData().getString("KEY");
            mConfiguration = Dalrador.mGson.fromJson(jsonConfig, StreamConfiguration.class);

            if (mConfiguration != null) {
                String sharedPreferencesName = getApplicationContext().getPackageName().replace('.', '_').concat("stream_config");
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("streamConfig", jsonConfig);
                editor.commit();
            }
        }
    }

    private Result doUpload() {
        if (mConfiguration == null) {
            extractStreamConfiguration();
        }

        // Input that is missing or cannot be parsed ends the work as a failure after a report,
        // with no retry.
        if (mConfiguration == null) {
            RavenUtils.reportError(new Exception("Error parsing StreamConfiguration in upload Worker."), null);
            return Result.failure();
        }

        // The group JSON is parsed before the pending intent is built, because createPendingIntent
        // passes mGroup to the list screen.
        mGroup = Dalrador.mGson.fromJson(mConfiguration.getGroupJsonString(), Group.class);

        mTotalTransferredBytes = 0;

        // This needs mConfiguration and mGroup already set; its intent is reused by the progress,
        // completed and failed notifications.
        mPendingIntent = getPendingIntentFromStreamConfig(getApplicationContext());
        mConfiguration.setEndpoint(determineEndpoint(mConfiguration));

        HashMap<String, Object> params = new HashMap<>();
        params.put("duration", mConfiguration.getVideoDuration());
        params.put("scheduled_start", mConfiguration.getStartTime());
        params.put("scheduled_timezone", mConfiguration.getTimezone());
        params.put("title", mConfiguration.getStreamTitle());
        params.put("description", mConfiguration.getStreamDescription());

        // When on Groups, the 'started_by' field is used to specify G|M (group or account)
        if (mConfiguration.getGroupId() != -1) {
            // Inside a group, ACCOUNT sends "M" and every other streamAs value sends "G".
            if (mConfiguration.streamAs == StreamConfiguration.StreamAs.ACCOUNT) {
                params.put("started_by", "M");
            } else {
                params.put("started_by", "G");
            }
        }

        // Options are sent as "on" only when enabled; a disabled option is left out rather than
        // sent as false.
        if (mConfiguration.isChatEnabled()) {
            params.put("is_chat_enabled", "on");
        }

        if (mConfiguration.isRecordingEnabled()) {
            params.put("keep_recording", "on");
        }

        if (mConfiguration.isPostToFeedEnabled()) {
            params.put("post_to_feed", "on");
        }

        // A category id of -1 means none chosen, so no category parameter is sent.
        if (mConfiguration.getStreamCategory() != null && mConfiguration.getStreamCategory().id != -1) {
            params.put("category", mConfiguration.getStreamCategory().id);
        }

        // This only reports the problem; the work actually ends at the next check, which reads the
        // field directly.
        if (mConfiguration.getContentToUpload() == null) {
            RavenUtils.reportError(new Exception("configuration.getContentToUpload() == null, cancelling scheduling of stream"), null);
        }

        if (mConfiguration.contentToUpload == null) {
            RavenUtils.reportError(new Exception("mConfiguration.contentToUpload was null"), null);

            return Result.failure();
        }

        // getFileName returns "" when there is no content, so a blank display name and missing
        // content both end here.
        final String finalFileName = getFileName(mConfiguration);

        if (finalFileName.equals("")) {
            RavenUtils.reportError(new Exception("finalFileName was blank"), null);

            return Result.failure();
        }

        mFileSizeBytes = mConfiguration.contentToUpload.size;

        // check if the stream can be scheduled before parse the video file
        if (!checkIfStreamCanBeScheduled(mConfiguration)) {
            // The message is resolved through the repository singleton and its current context. It
            // is sent as progress at 50 with both byte counts equal to the file size and the
            // success flag false, so an observer can show it before the failure result.
            String msg = ScheduledStreamRepository.getInstance().getString(R.string.scheduled_streams__uploading_view__upload_failed_unable_to_proceed_message);
            Data data = UploadProgress.makeData(50, mFileSizeBytes, mFileSizeBytes, finalFileName, false, msg);
            setProgressAsync(data);
            return Result.failure();
        }

        // if can be scheduled then parse the video to upload
        mFileSizeBytes = mConfiguration.contentToUpload.size;
        // The file is attached only after the time check passes, so a stream that is already too
        // late never builds a MediaUpload.
        params.put("file", extractMediaUpload(mConfiguration));

        // Configure tag for cancellation of requests
        mRequestTag = "scheduled_stream_" + mConfiguration.getStartTime();

        // Every callback counts down the latch; success and failure also set mUploadSuccessful
        // first, so doUpload sees the value once await returns.
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Reports 100 percent with the transferred count equal to the total and the
                // success flag true.
                Data data = UploadProgress.makeData(100, mFileSizeBytes, mFileSizeBytes, finalFileName, true);
                setProgressAsync(data);
                mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
                mUploadSuccessful = true;
                mConcurrencyCountDownLatch.countDown();

                // The completed notification is posted 500 ms later on the main thread. The second
                // cancel just before it clears any progress notification posted again during that
                // delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
                        makeNotificationCompleteStatus();
                    }
                }, 500);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("onFailure for ScheduledStreamUploadWorker");
                DLog.e(responseString);
                mIsFailed = true;

                HashMap<String, String> extras = new HashMap<>();
                extras.put("errorResponse", responseString);
                extras.put("statusCode", statusCode + "");

                // The report carries the raw response body and the status code as text.
                RavenUtils.reportError(new Exception("There was an error scheduling the stream"), extras);

                mUploadSuccessful = false;
                mConcurrencyCountDownLatch.countDown();

                mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
                makeNotificationFailedStatus();
            }

            @Override
            protected void onFailureCompletion() {
                // This path releases the latch without setting mUploadSuccessful; if no other
                // callback set it, it stays null and doUpload returns failure.
                DLog.i("onFailureCompletion for ScheduledStreamUploadWorker");
                mConcurrencyCountDownLatch.countDown();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
                    }
                }, 500);
            }
        };

        // The call returns before the response arrives; the wait below keeps this worker running
        // until a callback releases the latch.
        Request.post(getApplicationContext(), mConfiguration.getEndpoint(), params, mRequestTag, responseHandler);

        try {
            // On interruption the stack trace is printed and the result check below still runs,
            // usually finding no outcome and returning failure.
            mConcurrencyCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The null check covers the case where only onFailureCompletion, or an interruption,
        // released the latch.
        if (mUploadSuccessful != null && mUploadSuccessful) {
            return Result.success();
        } else {
            return Result.failure();
        }
    }

    /**
     * Tri-state outcome: null means no success or failure callback ran, true means success, and
     * false means the server reported failure.
     */
    private Boolean mUploadSuccessful;

    /**
     * The deadline is the start time plus 60 s plus 3.82 s for each megabyte (1,000,000 bytes) of
     * the file. For example, a 250,000,000-byte file at start time S allows until S + 60,000 +
     * 955,000 ms, and scheduling is possible while the current time is at or before that.
     */
    boolean checkIfStreamCanBeScheduled(StreamConfiguration configuration) {
        DLog.d("checkIfStreamCanBeScheduled: ");
        if (configuration.contentToUpload == null) return false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The start time is read as "yyyy-MM-dd HH:mm:ss" in the configuration's zone; a string
        // that cannot be parsed is reported and treated as not schedulable.
        sdf.setTimeZone(TimeZone.getTimeZone(configuration.timezone));
        Date startTime = null;
        try {
            startTime = sdf.parse(configuration.getStartTime());
        } catch (ParseException e) {
            RavenUtils.reportError(e, null);
            return false;
        }
        Date nowTime = Calendar.getInstance().getTime();
        long llStartTime = startTime.getTime();
        long timeToTransfer = (long) (configuration.contentToUpload.size / 1000 / 1000 * 3.82);
        timeToTransfer = timeToTransfer * 1000;
        llStartTime = 60 * 1000 + llStartTime;
        long startTimeLimit = llStartTime + timeToTransfer;
        return nowTime.getTime() <= startTimeLimit;
    }

    /**
     * Reads mConfiguration rather than the parameter; returns "" when there is no content to
     * upload.
     */
    String getFileName(StreamConfiguration configuration) {
        if (mConfiguration.contentToUpload == null) return "";
        return mConfiguration.contentToUpload.displayName;
    }

    /**
     * The listeners hold on to this worker's fields, so their progress and notification updates
     * reflect the current run.
     */
    MediaUpload extractMediaUpload(StreamConfiguration configuration) {
        MediaUpload mediaUpload = new MediaUpload(getApplicationContext(), configuration.getContentToUpload().uri);

        mediaUpload.setProgressListener(new ProgressRequestBody.ProgressListener() {
            @Override
            public void transferred(long bytesWritten, long totalSize) {
                // bytesWritten is treated as an increment and summed. For example, 50,000,000 of
                // 200,000,000 bytes gives 25 percent after the float ratio is scaled and
                // truncated.
                mTotalTransferredBytes += bytesWritten;
                mNotificationProgress = (int) (((float) mTotalTransferredBytes / totalSize) * 100.0f);

                Data data = UploadProgress.makeData(mNotificationProgress, totalSize, mTotalTransferredBytes, getFileName(configuration), true);

                // Once the work is stopped or the shared cancel flag is set, the progress
                // notification is removed and no further progress or foreground updates are
                // published.
                if (isStopped() || Dalrador.isScheduledStreamUploadCanceled()) {
                    mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
                } else {
                    setProgressAsync(data);

                    // Every progress callback rebuilds the whole notification, including both
                    // custom layouts, through createForegroundInfo.
                    setForegroundAsync(createForegroundInfo(mNotificationProgress, getFileName(configuration)));
                }
            }
        });

        mediaUpload.setOnCompleteListener(new ProgressRequestBody.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Fires when the request body has been fully written, before the server answers.
                mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
            }
        });

        return mediaUpload;
    }

    @NonNull
    private ForegroundInfo createForegroundInfo(int progress, String fileName) {
        Context context = getApplicationContext();

        // Channels exist only from API 26 on; createChannel does nothing while
        // mNotificationManager is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        RemoteViews expandedNotification = makeExpandedNotificationLayout(progress, fileName);
        RemoteViews collapsedNotification = makeCollapsedNotificationLayout(progress, fileName);

        // The notification stays non-dismissable until progress reaches 100.
        boolean isOngoing = progress < 100;

        mNotificationBuilder = new NotificationCompat.Builder(context, mNotificationChannelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setOngoing(isOngoing)
                .setCategory("service")
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(collapsedNotification)
                .setCustomBigContentView(expandedNotification)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(mPendingIntent);

        Notification notification = mNotificationBuilder.build();

        // Shares UPDATE_NOTIFICATION_ID with the progress notification that the other paths
        // cancel.
        return new ForegroundInfo(ScheduledStreamUploadWorker.UPDATE_NOTIFICATION_ID, notification);
    }

    private RemoteViews makeCollapsedNotificationLayout(int progress, String fileName) {
        Context context = getApplicationContext();

        RemoteViews collapsedNotificationLayout = new RemoteViews(context.getPackageName(), R.layout.scheduled_streams_stream_uploading_notification_collapsed);
        collapsedNotificationLayout.setTextViewText(R.id.scheduled_stream_uploading_notification_collapsed_title, fileName);
        collapsedNotificationLayout.setProgressBar(R.id.scheduled_stream_uploading_notification_collapsed_progress_bar, 100, progress, false);

        return collapsedNotificationLayout;
    }

    private RemoteViews makeExpandedNotificationLayout(int progress, String fileName) {
        Context context = getApplicationContext();
        // Both sizes are formatted as binary units with one decimal, from the fields the progress
        // listener keeps current.
        String totalSizeHumanBytes = FileSizeHelper.humanReadableByteCountBin(mFileSizeBytes, "%.1f%cB");
        String transferredHumanBytes = FileSizeHelper.humanReadableByteCountBin(mTotalTransferredBytes, "%.1f%cB");

        RemoteViews expandedNotificationLayout = new RemoteViews(context.getPackageName(), R.layout.scheduled_streams_stream_uploading_notification);
        expandedNotificationLayout.setTextViewText(R.id.scheduled_stream_uploading_notification_title, fileName);

        expandedNotificationLayout.setTextViewText(
                R.id.scheduled_stream_uploading_notification_bytes_transfered_textview,
                String.format(
                        context.getResources().getString(R.string.scheduled_streams__uploading_view__progress_text_title),
                        transferredHumanBytes,
                        totalSizeHumanBytes
                )
        );

        expandedNotificationLayout.setProgressBar(R.id.scheduled_stream_uploading_notification_progress_bar, 100, progress, false);

        // Below 100 the text shows the percentage; at 100 it switches to the upload-complete text.
        if (progress < 100) {
            expandedNotificationLayout.setTextViewText(
                    R.id.scheduled_stream_uploading_notification_percent_uploaded_textview,
                    String.format(
                            context.getResources().getString(R.string.scheduled_streams__uploading_view__uploaded_title),
                            progress
                    )
            );
        } else {
            expandedNotificationLayout.setTextViewText(
                    R.id.scheduled_stream_uploading_notification_percent_uploaded_textview,
                    context.getResources().getString(R.string.scheduled_streams__uploading_view__upload_complete_title)
            );
        }

        return expandedNotificationLayout;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        // Create a Notification channel
        if (mNotificationManager != null) {
            // High importance, so the channel allows heads-up display; creating a channel that
            // already exists with the same id does not duplicate it.
            NotificationChannel channel = new NotificationChannel(
                    mNotificationChannelId,
                    mNotificationChannelTitle,
                    NotificationManager.IMPORTANCE_HIGH
            );

            mNotificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();

        // Cancels the in-flight POST by the tag set in doUpload and removes the progress
        // notification.
        Request.cancelRequest(mRequestTag);
        mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
    }

    private PendingIntent getPendingIntentFromStreamConfig(Context context) {
        // Request code -1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent that
        // matches this one, so the extras always reflect the current configuration.
        return PendingIntent.getActivity(
                context,
                -1,
                createPendingIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    private Intent createPendingIntent(Context context) {
        // In a group, GROUP opens the list with account -1 and any other choice passes the account
        // id. Outside a group, COMMUNITY passes -1 for both ids, and anything else passes the
        // account id only.
        if (mConfiguration.getGroupId() != -1) {
            if (mConfiguration.getStreamAs() == StreamConfiguration.StreamAs.GROUP) {
                return ScheduledStreamsListActivity.newIntent(context, mGroup, mConfiguration.getGroupId(), -1);
            }

            return ScheduledStreamsListActivity.newIntent(context, mGroup, mConfiguration.getGroupId(), mConfiguration.getAccount().getId());
        }
        if (mConfiguration.getStreamAs() == StreamConfiguration.StreamAs.COMMUNITY) {
            return ScheduledStreamsListActivity.newIntent(context, mGroup, -1, -1);
        }
        return ScheduledStreamsListActivity.newIntent(context, mGroup, -1, mConfiguration.getAccount().getId());
    }

    private void makeNotificationCompleteStatus() {
        Context context = getApplicationContext();
        Random random = new Random();

        // A random group key keeps this notification from being bundled with others; the fixed tag
        // and id mean a later completion replaces an earlier one.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, mNotificationChannelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentTitle(context.getResources().getString(R.string.scheduled_streams__upload_completed_title))
                .setContentText(context.getResources().getString(R.string.scheduled_streams__upload_completed_description))
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setGroup(String.valueOf(random.nextInt()))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(mPendingIntent);

        mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
        mNotificationManager.notify(COMPLETED_NOTIFICATION_TAG, COMPLETED_NOTIFICATION_ID, notificationBuilder.build());
    }

    private void makeNotificationFailedStatus() {
        Context context = getApplicationContext();
        Random random = new Random();

        // Built like the completed notification but without setOngoing, under its own tag and id,
        // so it can be shown alongside a completed one.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), mNotificationChannelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentTitle(context.getResources().getString(R.string.scheduled_streams__notification__upload_failed_title))
                .setContentText(context.getResources().getString(R.string.scheduled_streams__upload_failed_description))
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setGroup(String.valueOf(random.nextInt()))
                .setAutoCancel(true)
                .setContentIntent(mPendingIntent);

        mNotificationManager.cancel(UPDATE_NOTIFICATION_TAG, UPDATE_NOTIFICATION_ID);
        mNotificationManager.notify(FAILED_NOTIFICATION_TAG, FAILED_NOTIFICATION_ID, notificationBuilder.build());
    }
}
