package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Stream;

/**
 * Plays the recording of a stream that is no longer live, with its title, author and description.
 */
public class RecordedStreamViewerActivity extends BaseDalradorActivity {

    private VideoView mVideoView;
    private int mPlaybackPosition = 0;

    public static Intent newIntent(Context context, Stream stream) {
        Intent intent = new Intent(context, RecordedStreamViewerActivity.class);
        intent.putExtra("data", Dalrador.mGson.toJson(stream));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_stream_viewer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_recorded_stream_viewer_activity));

        Stream stream = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), Stream.class);
        if (stream == null) {
            finish();
            return;
        }

        TextView titleText = findViewById(R.id.recorded_stream_viewer_title_text);
        TextView authorText = findViewById(R.id.recorded_stream_viewer_author_text);
        TextView descriptionText = findViewById(R.id.recorded_stream_viewer_description_text);
        TextView unavailableText = findViewById(R.id.recorded_stream_viewer_unavailable_text);
        mVideoView = findViewById(R.id.recorded_stream_viewer_video_view);

        titleText.setText(stream.title);
        authorText.setText(stream.getAuthorDisplayName());
        descriptionText.setText(stream.description);
        descriptionText.setVisibility(stream.description != null && !stream.description.isEmpty() ? View.VISIBLE : View.GONE);

        String recordingUrl = stream.getRecordedHlsUrl();
        if (recordingUrl != null) {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.setVideoURI(Uri.parse(recordingUrl));
            if (savedInstanceState != null) {
                mPlaybackPosition = savedInstanceState.getInt("playback_position", 0);
            }
            mVideoView.seekTo(mPlaybackPosition);
            mVideoView.start();
        } else {
            mVideoView.setVisibility(View.GONE);
            unavailableText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mPlaybackPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("playback_position", mPlaybackPosition);
    }
}
