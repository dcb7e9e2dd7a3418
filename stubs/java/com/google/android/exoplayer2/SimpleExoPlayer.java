// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): a player that keeps its
// state (prepared source, play-when-ready, position) and tells its listeners of state changes,
// but renders nothing: there is no decoder or network behind it. Preparing moves it to buffering
// and then, on the main thread, to ready; stop returns it to idle.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> mListeners = new ArrayList<>();
    private final TrackSelector mTrackSelector;
    private VideoRendererEventListener mVideoDebugListener;
    private SurfaceView mSurfaceView;
    private MediaSource mMediaSource;
    private boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;
    private long mPositionMs;
    private boolean mReleased;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        mTrackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        mVideoDebugListener = listener;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (mSurfaceView == surfaceView) {
            mSurfaceView = null;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            // Real ExoPlayer 2.x reports onPlayerStateChanged whenever play-when-ready changes,
            // even while idle; this stub stays silent in the idle state.
            if (mPlaybackState != STATE_IDLE) {
                notifyStateChanged();
            }
        }
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (mReleased) {
            return;
        }
        if (resetPosition) {
            mPositionMs = 0;
        }
        mMediaSource = mediaSource;
        setState(STATE_BUFFERING);
        for (Player.EventListener listener : new ArrayList<>(mListeners)) {
            listener.onLoadingChanged(true);
        }
        final MediaSource prepared = mediaSource;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mMediaSource == prepared && mPlaybackState == STATE_BUFFERING) {
                    for (Player.EventListener listener : new ArrayList<>(mListeners)) {
                        listener.onLoadingChanged(false);
                    }
                    setState(STATE_READY);
                }
            }
        });
    }

    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
        // Real ExoPlayer reports onSeekProcessed only later, once the playback thread has handled
        // the seek; this stub reports it at once, inside seekTo.
        for (Player.EventListener listener : new ArrayList<>(mListeners)) {
            listener.onSeekProcessed();
        }
    }

    public void stop() {
        mMediaSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        mMediaSource = null;
        mPlaybackState = STATE_IDLE;
        mReleased = true;
        mListeners.clear();
        mVideoDebugListener = null;
        mSurfaceView = null;
    }

    private void setState(int state) {
        if (mPlaybackState != state) {
            mPlaybackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }
}
