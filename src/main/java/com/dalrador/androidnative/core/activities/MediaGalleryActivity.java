/*
 * Runs the system content picker once and turns its answer into a result for the caller. newIntent
 * stores the selection mode, video option and duration limit as extras. onCreate starts the picker
 * through startPicker unless the saved state says it already ran. onActivityResult collects the
 * returned URIs, drops videos over the limit through isVideoTooLong, trims to one item in single
 * mode and finishes with the JSON result. The extras are read again at each step, so they must
 * stay on the starting intent.
 */
package com.dalrador.androidnative.core.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.models.CursorMediaContent;

import java.util.ArrayList;

/**
 * Lets the user pick photos (and videos, when asked for) from the device's media. The picked items
 * are returned as a JSON list of {@link CursorMediaContent} under "data".
 */
public class MediaGalleryActivity extends BaseDalradorActivity {

    private static final String KEY_SINGLE_SELECTION = "single_selection";
    private static final String KEY_INCLUDE_VIDEOS = "include_videos";
    private static final String KEY_MAX_VIDEO_DURATION = "max_video_duration";
    private static final String KEY_PICKER_STARTED = "picker_started";

    /**
     * Set before the picker starts and kept in the saved state, so an activity recreated while the
     * picker is showing (for example on rotation) waits for its result instead of launching a
     * second picker.
     */
    private boolean mPickerStarted = false;

    /**
     * @param singleSelection       true to pick one item only.
     * @param includeVideos         true to offer videos as well as photos.
     * @param maxVideoDurationSeconds longest video accepted, 0 for no limit.
     */
    public static Intent newIntent(Context context, boolean singleSelection, boolean includeVideos, int maxVideoDurationSeconds) {
        Intent intent = new Intent(context, MediaGalleryActivity.class);
        intent.putExtra(KEY_SINGLE_SELECTION, singleSelection);
        intent.putExtra(KEY_INCLUDE_VIDEOS, includeVideos);
        intent.putExtra(KEY_MAX_VIDEO_DURATION, maxVideoDurationSeconds);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPickerStarted = savedInstanceState.getBoolean(KEY_PICKER_STARTED, false);
        }
        if (!mPickerStarted) {
            mPickerStarted = true;
            startPicker();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PICKER_STARTED, mPickerStarted);
    }

    private void startPicker() {
        boolean includeVideos = getIntent().getBooleanExtra(KEY_INCLUDE_VIDEOS, false);
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        if (includeVideos) {
            // One type string can't name both images and videos, so the wildcard type plus
            // EXTRA_MIME_TYPES narrows the picker to those two families.
            picker.setType("*/*");
            picker.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            picker.setType("image/*");
        }
        // Multiple selection is offered only when single selection was turned off; a missing extra
        // counts as single.
        picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(KEY_SINGLE_SELECTION, true));
        startActivityForResult(picker, RequestCodes.SELECT_MEDIA.getCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RequestCodes.SELECT_MEDIA.getCode()) {
            return;
        }
        // A cancelled picker or an answer with no intent ends with RESULT_CANCELED and no data.
        if (resultCode != Activity.RESULT_OK || data == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        ArrayList<CursorMediaContent> picked = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Multi-item answers come as ClipData; otherwise the single pick is the intent's data URI.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (!isVideoTooLong(uri)) {
                    addPicked(picked, uri);
                }
            }
        } else {
            if (!isVideoTooLong(data.getData())) {
                addPicked(picked, data.getData());
            }
        }
        // In single mode only the first kept item survives; if every item was rejected the result
        // is still RESULT_OK with an empty list.
        if (getIntent().getBooleanExtra(KEY_SINGLE_SELECTION, true) && picked.size() > 1) {
            picked.subList(1, picked.size()).clear();
        }

        Intent result = new Intent();
        result.putExtra("data", Dalrador.mGson.toJson(picked));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Null URIs are skipped, and only the uri field of each CursorMediaContent is filled.
     */
    private static void addPicked(ArrayList<CursorMediaContent> picked, Uri uri) {
        if (uri != null) {
            CursorMediaContent content = new CursorMediaContent();
            content.uri = uri.toString();
            picked.add(content);
        }
    }

    /**
     * True only for a video whose stored duration exceeds the limit; with no limit (0 or less), a
     * non-video or unknown type, missing duration metadata or a runtime error while reading, the
     * item is kept. Example: a limit of 30 gives 30000 ms, so a duration of "45000" is rejected
     * and "30000" is kept.
     */
    private boolean isVideoTooLong(Uri uri) {
        int maxSeconds = getIntent().getIntExtra(KEY_MAX_VIDEO_DURATION, 0);
        if (uri == null || maxSeconds <= 0) {
            return false;
        }
        String type = getContentResolver().getType(uri);
        if (type == null || !type.startsWith("video/")) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Multiplying by 1000L makes the product a long, so the milliseconds can't overflow an
            // int.
            return duration != null && Long.parseLong(duration) > maxSeconds * 1000L;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
