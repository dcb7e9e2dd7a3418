/*
 * Plays a video passed as a Uri extra: newIntent stores it, onCreate anchors a MediaController to
 * the VideoView and starts playback, and onPause pauses it whenever the activity leaves the
 * foreground.
 */
package com.dalrador.androidnative.core.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalrador.androidnative.core.R;

/**
 * Plays one video full screen, from the URI it is started with.
 */
public class MediaGalleryVideoViewerActivity extends BaseDalradorActivity {

    private static final String KEY_VIDEO_URI = "video_uri";

    private VideoView mVideoView;

    public static Intent newIntent(Context context, Uri videoUri) {
        Intent intent = new Intent(context, MediaGalleryVideoViewerActivity.class);
        // The Uri goes in as a Parcelable and is read back in onCreate with getParcelableExtra.
        intent.putExtra(KEY_VIDEO_URI, videoUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery_video_viewer);

        mVideoView = findViewById(R.id.media_gallery_video_viewer_video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        Uri videoUri = getIntent().getParcelableExtra(KEY_VIDEO_URI);
        // Without a URI extra the player and controller are set up but nothing plays.
        if (videoUri != null) {
            mVideoView.setVideoURI(videoUri);
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }
}
