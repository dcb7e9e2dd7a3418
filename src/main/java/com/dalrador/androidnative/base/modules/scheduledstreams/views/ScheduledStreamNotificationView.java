/*
 * A reusable row view that shows the state of one background video upload, taken from a
 * WorkManager WorkInfo. Callers attach the retry, remove, close and row listeners, then call
 * setData whenever a new WorkInfo arrives; setData picks one display method by the work state, and
 * that method rewrites the texts, visibility, progress and click handlers of the inflated child
 * views. In the cancelled and failed states, the percentage text and the progress-of text are
 * reused as "try again" and "remove" actions. The fields mVideoTitle and mTotalBytes keep values
 * between calls, so a later state can show the title or size recorded by an earlier one.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.dalrador.androidnative.base.modules.scheduledstreams.models.StreamConfiguration;
import com.dalrador.androidnative.base.modules.scheduledstreams.models.UploadProgress;
import com.dalrador.androidnative.base.modules.scheduledstreams.repositories.ScheduledStreamRepository;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.FileSizeHelper;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

/**
 * Inflates the scheduled_stream_progress.xml layout, and sets the data appropriately
 * according to the WorkInfo passed in.
 * <p>
 * Displays upload progress, error statuses, cancelled status, and any relevant error information.
 */
public class ScheduledStreamNotificationView extends ConstraintLayout {
    public static final String TAG = "ScheduledStreamNotificationView";

    /**
     * Written only by displayUploadingStream and read by displayUploadFinishedStream, so the
     * finished text shows the total from the last running update, or zero if this view never saw
     * one.
     */
    private long mTotalBytes = 0;
    /**
     * Last known title; the failed and cancelled states keep it when their own progress data and
     * fallbacks yield no title.
     */
    private String mVideoTitle = "";

    private AppCompatTextView mFileTitle;
    private AppCompatImageView mCloseIcon;
    private ProgressBar mProgressBar;
    private AppCompatTextView mPercentageText;
    private AppCompatTextView mProgressOfText;

    private AppCompatTextView mNotificationText;
    private AppCompatTextView mStatusText;
    private ScheduledStreamRepository mRepo;

    /**
     * Kept as a field instead of being attached directly because each state change installs a
     * fresh wrapper listener on the child view; the wrapper reads this field when clicked, so a
     * listener set after setData still takes effect, and a null field makes the click do nothing.
     */
    private OnClickListener mRetryClickListener;

    private OnClickListener mRemoveClickListener;

    public ScheduledStreamNotificationView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public ScheduledStreamNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public ScheduledStreamNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout with this view as its root, so the children become direct children of
     * this ConstraintLayout; every findViewById must come after the inflate, and all display
     * methods assume these fields are non-null. The percentage text starts as the "uploaded"
     * string formatted with 0.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        mRepo = ScheduledStreamRepository.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.scheduled_stream_progress, this);

        mFileTitle = findViewById(R.id.scheduled_stream_progress_view_file_title);
        mCloseIcon = findViewById(R.id.scheduled_stream_progress_view_cancel_icon);
        mProgressBar = findViewById(R.id.scheduled_stream_progress_view_progress_bar);
        mPercentageText = findViewById(R.id.scheduled_stream_percentage_uploaded_percentage_text);
        mProgressOfText = findViewById(R.id.scheduled_stream_percentage_progress_text);
        mNotificationText = findViewById(R.id.scheduled_stream_percentage_notification_text);
        mStatusText = findViewById(R.id.scheduled_stream_status_text);

        String text = mRepo.getString(R.string.scheduled_streams__uploading_view__uploaded_title, 0);

        mPercentageText.setText(text);
    }

    /**
     * Because the same view is reused across calls, anything a display method leaves untouched
     * keeps its value from the previous state; for example, the finished state never changes the
     * status text's visibility. A state not listed here, such as BLOCKED, leaves the view as it
     * was.
     */
    public void setData(WorkInfo workInfo) {
        if (workInfo.getState() == WorkInfo.State.RUNNING) {
            displayUploadingStream(workInfo);
        } else if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
            displayUploadFinishedStream(workInfo);
        } else if (workInfo.getState() == WorkInfo.State.CANCELLED) {
            displayUploadCancelledStream(workInfo);
        } else if (workInfo.getState() == WorkInfo.State.FAILED) {
            displayUploadFailedStream(workInfo);
        } else if (workInfo.getState() == WorkInfo.State.ENQUEUED) { // The worker has been scheduled
            displayUploadEnqueuedStream(workInfo);
        }
    }

    /**
     * Shows the cancelled state, with "try again" and "remove" actions in place of the progress
     * texts.
     */
    private void displayUploadCancelledStream(WorkInfo workInfo) {
        Data data = workInfo.getProgress();
        UploadProgress progress = new UploadProgress(data);

        if (progress.getVideoTitle() != null) {
            mVideoTitle = progress.getVideoTitle();
        } else { // No video title in the progress data - read it from the saved stream config
            try {
                String tempPackageName = getContext().getPackageName();
                String preferenceName = tempPackageName.replace('.', '_') + "stream_config";

                SharedPreferences sharedPreferences = getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                String rawJsonStreamConfig = sharedPreferences.getString("streamConfig", null);
                StreamConfiguration config = Dalrador.mGson.fromJson(rawJsonStreamConfig, StreamConfiguration.class);
                mVideoTitle = config.contentToUpload.displayName;
            } catch (Exception e) {
                RavenUtils.reportError(new Exception("displayUploadCancelledStream: workInfo.getProgress() was null and no valid saved stream config."), null);
            }
        }

        String statusMessage = mRepo.getString(R.string.scheduled_streams__uploading_view__upload_cancelled_note_title);
        String tryAgain = mRepo.getString(R.string.scheduled_streams__uploading_view__try_again_title);
        String remove = mRepo.getString(R.string.scheduled_streams__uploading_view__remove_title);

        mStatusText.setVisibility(VISIBLE);
        mStatusText.setText(statusMessage);

        // Empties the bar so a cancelled upload never shows partial progress.
        mProgressBar.setProgress(0);

        // Try again lives where percentage text is
        mPercentageText.setText(tryAgain);
        mPercentageText.setVisibility(VISIBLE);
        // The percentage text now acts as the retry button and forwards the clicked child view,
        // not this row.
        mPercentageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryClickListener != null) {
                    mRetryClickListener.onClick(v);
                }
            }
        });

        // Remove lives where progressOf text is
        mProgressOfText.setText(remove);
        mProgressOfText.setTypeface(null, Typeface.BOLD);

        mProgressOfText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRemoveClickListener != null) {
                    mRemoveClickListener.onClick(view);
                }
            }
        });

        // The notification text and the close icon are hidden, so retry and remove are the only
        // actions left on the row.
        mFileTitle.setText(mVideoTitle);
        mFileTitle.setVisibility(VISIBLE);
        mNotificationText.setVisibility(GONE);

        mCloseIcon.setVisibility(GONE);
    }

    /**
     * Shows the "preparing" state; displayUploadingStream also falls back here while its progress
     * data has no title yet.
     */
    private void displayUploadEnqueuedStream(WorkInfo workInfo) {
        UploadProgress progress = new UploadProgress(workInfo.getProgress());

        if (progress.getVideoTitle() != null) {
            mVideoTitle = progress.getVideoTitle();
        } else {
            // A placeholder title replaces any title seen earlier until real progress data
            // arrives.
            mVideoTitle = getContext().getString(R.string.scheduled_streams__uploading_view__preparing_upload_video_title_text);
        }
        mFileTitle.setText(mVideoTitle);

        mStatusText.setVisibility(VISIBLE);
        mStatusText.setText(getContext().getString(R.string.scheduled_streams__uploading_view__preparing_upload_text));
        mProgressBar.setProgress(0);

        // A literal "0%" instead of the formatted "uploaded" string, so this state differs from
        // the initial text set in initViews.
        mPercentageText.setText("0%");
        mPercentageText.setVisibility(VISIBLE);
        // Hide the click listener for now, we don't want the user to try to retry when currently trying to proceed and trying to initialize an upload.
        mPercentageText.setOnClickListener(null);

        String remove = mRepo.getString(R.string.scheduled_streams__uploading_view__remove_title);
        mProgressOfText.setText(remove);
        mProgressOfText.setTypeface(null, Typeface.BOLD);
        // Remove stays available while the upload is queued, even though retry is disabled.
        mProgressOfText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRemoveClickListener != null) {
                    mRemoveClickListener.onClick(view);
                }
            }
        });

        String notification = mRepo.getString(R.string.scheduled_streams__progress_view__notification);
        mNotificationText.setText(setStringColor(notification, com.dalrador.androidnative.base.R.color.black_500));
        mNotificationText.setVisibility(VISIBLE);
    }

    /**
     * Shows the failed state; progress.canRetry() decides whether the row offers "try again" or
     * instead explains why the upload cannot go on.
     */
    private void displayUploadFailedStream(WorkInfo workInfo) {
        DLog.d(TAG, "displayUploadFailedStream: ");
        UploadProgress progress = new UploadProgress(workInfo.getProgress());

        if (progress.getVideoTitle() != null) {
            mVideoTitle = progress.getVideoTitle();
        }

        String statusMessage = mRepo.getString(R.string.scheduled_streams__uploading_view__upload_failed_note_title);
        String tryAgain = mRepo.getString(R.string.scheduled_streams__uploading_view__try_again_title);
        String remove = mRepo.getString(R.string.scheduled_streams__uploading_view__remove_title);

        mStatusText.setVisibility(VISIBLE);
        mStatusText.setText(statusMessage);

        mProgressBar.setProgress(0);

        // In this branch the notification text is not touched, so it keeps whatever the previous
        // state showed.
        if (progress.canRetry()) {
            // Try again lives where percentage text is
            mPercentageText.setText(tryAgain);
            mPercentageText.setVisibility(VISIBLE);

            mPercentageText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetryClickListener != null) {
                        mRetryClickListener.onClick(v);
                    }
                }
            });
        } else { // Unable to retry
            // Overrides the status message set just above with the wording used when no retry is
            // offered.
            String statusMessageNoRetry = mRepo.getString(R.string.scheduled_streams__uploading_view__upload_failed_no_dot_note_title);
            mStatusText.setText(statusMessageNoRetry);

            mPercentageText.setVisibility(GONE);
            // Remove the click listener as we can't display a 'Retry' option
            mPercentageText.setOnClickListener(null);

            // Display the error message as we can't retry
            if (progress.getErrorMessage() != null) {
                mNotificationText.setText(setStringColor(progress.getErrorMessage(), com.dalrador.androidnative.base.R.color.red_500));
                mNotificationText.setVisibility(VISIBLE);
            } else {
                String unableToProceed = mRepo.getString(R.string.scheduled_streams__uploading_view__upload_failed_unable_to_proceed_message);
                mNotificationText.setText(setStringColor(unableToProceed, com.dalrador.androidnative.base.R.color.red_500));
                mNotificationText.setVisibility(VISIBLE);
            }
        }

        // Remove lives where progressOf text is
        mProgressOfText.setText(remove);

        mProgressOfText.setTypeface(null, Typeface.BOLD);

        mProgressOfText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRemoveClickListener != null) {
                    mRemoveClickListener.onClick(view);
                }
            }
        });

        mFileTitle.setText(mVideoTitle);
        mFileTitle.setVisibility(VISIBLE);

        mCloseIcon.setVisibility(GONE);
    }

    /**
     * Resolves the color resource through the repository and spans it over the whole string, from
     * 0 to its length, so the returned text is colored in full.
     */
    private SpannableStringBuilder setStringColor(String s, @ColorRes int color) {
        int mColor = mRepo.getColor(color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mColor);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(s);
        stringBuilder.setSpan(colorSpan, 0, s.length(), 0);
        return stringBuilder;
    }

    /**
     * Shows the completed state at 100 percent. Both placeholders of the progress text get the
     * same formatted total, so the text reads as the whole file uploaded. The file title is
     * replaced by a completion string instead of the video title, and bold is kept from the failed
     * and cancelled states.
     */
    private void displayUploadFinishedStream(WorkInfo workInfo) {
        String totalSize = FileSizeHelper.humanReadableByteCountBin(mTotalBytes, "%.1f%cB");
        int percentComplete = 100;

        String percentage = mRepo.getString(R.string.scheduled_streams__uploading_view__uploaded_title, percentComplete);
        String text = mRepo.getString(R.string.scheduled_streams__uploading_view__progress_text_title, totalSize, totalSize);
        mPercentageText.setVisibility(VISIBLE);

        mProgressBar.setProgress(percentComplete);

        // Displays 'n% Uploaded'
        mPercentageText.setText(percentage);

        // ProgressOf Text displays the file size progress, i.e. '44MB / 343MB'
        mProgressOfText.setTypeface(null, Typeface.BOLD);
        mProgressOfText.setText(text);

        // Replaces the file title with a completion message, so the video title is no longer shown
        // in this state.
        mFileTitle.setText(mRepo.getString(R.string.scheduled_streams__upload_completed_title));

        mNotificationText.setText(mRepo.getString(R.string.scheduled_streams__uploading_view__finished_note_title));

        mCloseIcon.setVisibility(GONE);
    }

    /**
     * Shows a running upload with percentage, byte counts and a visible close icon; this is the
     * only state that shows the close icon.
     */
    private void displayUploadingStream(WorkInfo workInfo) {
        // Progress data without a String "video_title" entry is treated as not yet started, and
        // the preparing state is shown instead.
        if (workInfo.getProgress() == null || !workInfo.getProgress().hasKeyWithValueOfType("video_title", String.class)) {
            displayUploadEnqueuedStream(workInfo);
            return;
        }

        UploadProgress progress = new UploadProgress(workInfo.getProgress());
        int percentComplete = progress.getPercentageComplete();
        mVideoTitle = progress.getVideoTitle();
        // Saved here so that a later finished state can still show the file size.
        mTotalBytes = progress.getTotalBytes();
        long currentProgress = progress.getUploadedBytes();

        String totalSize = FileSizeHelper.humanReadableByteCountBin(mTotalBytes, "%.1f%cB");
        String currentProgressString = FileSizeHelper.humanReadableByteCountBin(currentProgress, "%.1f%cB");

        String percentage = mRepo.getString(R.string.scheduled_streams__uploading_view__uploaded_title, percentComplete);
        String text = mRepo.getString(R.string.scheduled_streams__uploading_view__progress_text_title, currentProgressString, totalSize);
        mPercentageText.setVisibility(VISIBLE);

        mProgressBar.setProgress(percentComplete);

        // Displays 'n% Uploaded'
        mPercentageText.setText(percentage);

        // ProgressOf Text displays the file size progress, i.e. '44MB / 343MB'
        mProgressOfText.setTypeface(null, Typeface.NORMAL);
        mProgressOfText.setText(text);

        mFileTitle.setText(mVideoTitle);

        mCloseIcon.setVisibility(VISIBLE);

        // StatusText is hidden while uploading
        mStatusText.setVisibility(GONE);

        String notification = mRepo.getString(R.string.scheduled_streams__progress_view__notification);
        mNotificationText.setText(setStringColor(notification, com.dalrador.androidnative.base.R.color.black_500));
        mNotificationText.setVisibility(VISIBLE);
    }

    /**
     * The listener receives the whole row instead of the clicked icon, so one handler can tell
     * which notification row was clicked; the same holds for the row listener below.
     */
    public void setCloseButtonOnClickListener(final View.OnClickListener listener) {
        mCloseIcon.setOnClickListener(v -> listener.onClick(ScheduledStreamNotificationView.this));
    }

    public void setRowOnClickListener(final View.OnClickListener listener) {
        this.setOnClickListener(v -> listener.onClick(ScheduledStreamNotificationView.this));
    }

    /**
     * These two setters only store the listener; the wrappers installed by setData read it at
     * click time, so calling them before or after setData works the same.
     */
    public void setRetryClickListener(OnClickListener listener) {
        this.mRetryClickListener = listener;
    }

    public void setRemoveClickListener(OnClickListener listener) {
        this.mRemoveClickListener = listener;
    }
}
