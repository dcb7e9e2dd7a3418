package com.dalrador.androidnative.base.modules.scheduledstreams.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.scheduledstreams.repositories.ScheduledStreamRepository;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.google.android.material.snackbar.Snackbar;

/**
 * This class is responsible to send snackbar messages to the user to display
 * information regarding stream schedules, or uploads.
 */
public class ScheduledStreamsSnackbars {

    /**
     * Duration for every message here that does not ask for LENGTH_LONG. It is one shared static,
     * so assigning it changes all of those messages at once.
     */
    private static int DEFAULT_LENGTH = Snackbar.LENGTH_SHORT;


    /**
     * Displays the error that the new title typed by the user is too long.
     * Displays what the max limit of characters are, and the amount the user typed.
     *
     */
    public static void makeTitleTooLongSnackbar(Context context, View parentView, ScheduledStreamRepository repo, int titleLength, int titleMaxQuota) {
        // Format arguments go in this order: typed length, then limit. For example, 120 and 100
        // fill the message in that order. Swapping them swaps the numbers the user sees.
        String text = repo.getString(R.string.scheduled_streams__title_too_long_title, titleLength, titleMaxQuota);

        // Shown for LENGTH_LONG rather than DEFAULT_LENGTH. The message is capped at two lines,
        // and overflow is cut from the middle.
        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(Snackbar.LENGTH_LONG)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }

    /**
     * Displays the error that the given stream can't be scheduled yet
     */
    public static void makeUnableToScheduleStreamYetSnackbar(Context context, View parentView, ScheduledStreamRepository repo) {
        // This message takes no format arguments. This message and the two too-long errors are the
        // only errors here shown with LENGTH_LONG.
        String text = repo.getString(R.string.scheduled_streams__wait_to_try_again_title);

        // Unlike the other errors, overflow past two lines is cut at the end rather than the
        // middle.
        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(Snackbar.LENGTH_LONG)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.END)
                .setMaxMessageLines(2)
                .create().show();
    }

    /**
     * Displays the error that the new description typed by the user is too long.
     * Displays what the max limit of characters are, and the amount the user typed.
     */
    public static void makeDescriptionTooLongSnackbar(Context context, View parentView, int descriptionLength, int descriptionMaxQuota) {
        // Formatted with String.format, which uses the device's default locale, instead of through
        // the repository, so this method needs no repo. Arguments go in the same order as
        // makeTitleTooLongSnackbar: typed length, then limit.
        String text = String.format(context.getResources().getString((R.string.scheduled_streams__description_too_long_title)), descriptionLength, descriptionMaxQuota);

        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(Snackbar.LENGTH_LONG)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }

    /**
     * Displays the error when the video upload fails.
     */
    public static void makeUploadFailedSnackbar(Context context, View parentView) {
        // Resolved through the caller's Context, so this method needs no repository.
        String text = context.getResources().getString(R.string.scheduled_streams__upload_failed_title);

        // The errors that use DEFAULT_LENGTH all share this styling: cancel button, error icon,
        // white on red, at most two lines, and middle truncation.
        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }

    /**
     * Displays an error showing that the new scheduled stream can't be made,
     * due to the user not having selected a video yet.
     */
    public static void makeNewScheduledStreamNoVideoSnackbar(Context context, View parentView) {
        String text = context.getResources().getString(R.string.scheduled_streams__please_select_video_title);

        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }

    /**
     * Displays an error showing that the new scheduled stream can't be made,
     * due to the user not having selected a date yet.
     */
    public static void makeNewScheduledStreamNoDateTimeSnackbar(Context context, View parentView) {
        String text = context.getResources().getString(R.string.scheduled_streams__please_select_date_time_title);

        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }

    /**
     * Displays an error showing that the new scheduled stream can't be made.
     */
    public static void makeNewScheduledStreamImpossibleSnackbar(Context context, View parentView) {
        String text = context.getResources().getString(R.string.scheduled_streams__new_scheduled_stream_impossible_title);

        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }


    /**
     * Displays an error that the scheduled stream's changes weren't successfully updated.
     */
    public static void makeScheduledStreamUpdateFailureSnackbar(Context context, View parentView) {
        String text = context.getResources().getString(R.string.scheduled_streams__update_scheduled_stream_failure_title);

        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(text)
                .setBackgroundColor(R.color.red_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }

    /**
     * Displays the success when the video upload completes, with the content's title on a second line.
     */
    public static void makeUploadSuccessSnackbar(Context context, View parentView, String displayTitleOfContent) {
        // The first line passes a string resource id for the builder to resolve and is capped at
        // one line. displayTitleOfContent goes on a second line as given, also capped at one line,
        // with overflow cut from the middle.
        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_checkmark_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(R.string.scheduled_streams__upload_completed_title)
                .setBackgroundColor(R.color.green_500)
                .setMaxMessageLines(1)
                .setLine2Visibility(View.VISIBLE)
                .setLine2Message(displayTitleOfContent)
                .setLine2EllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setLine2MaxMessageLines(1)
                .create().show();
    }

    /**
     * Displays the success when the stream is created.
     */
    public static void makeStreamScheduledSnackBar(Context context, View parentView) {
        // No line limit or truncation is set, so the builder's own defaults apply here. The same
        // holds for the two deleted messages below.
        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_checkmark_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(R.string.scheduled_streams__stream_created_success_title)
                .setBackgroundColor(R.color.green_500)
                .create().show();
    }

    /**
     * Displays the success that the scheduled stream was deleted.
     */
    public static void makeStreamDeletedSnackBar(Context context, View parentView) {
        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_checkmark_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(R.string.scheduled_streams__stream_deleted_title)
                .setBackgroundColor(R.color.green_500)
                .create().show();
    }

    /**
     * Displays the error in the case a stream failed to be deleted.
     */
    public static void makeStreamDeleteFailedSnackBar(Context context, View parentView) {
        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_error_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(R.string.scheduled_streams__stream_delete_failed_title)
                .setBackgroundColor(R.color.red_500)
                .create().show();
    }


    /**
     * Displays the success that a scheduled stream was updated.
     */
    public static void makeScheduledStreamUpdateCompleteSnackbar(Context context, View parentView) {
        // Unlike the other success messages, this one resolves its text first and caps it at two
        // lines with middle truncation.
        String text = context.getResources().getString(R.string.scheduled_streams__update_scheduled_stream_success_title);

        new CustomSnackbarBuilder(context, parentView)
                .setHasCancelButton(true)
                .setTextColor(R.color.white)
                .setHasIcon(true)
                .setIcon(R.drawable.ic_checkmark_24dp)
                .setDuration(DEFAULT_LENGTH)
                .setMessage(text)
                .setBackgroundColor(R.color.green_500)
                .setEllipseTruncateAt(TextUtils.TruncateAt.MIDDLE)
                .setMaxMessageLines(2)
                .create().show();
    }
}
