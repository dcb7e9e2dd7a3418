/*
 * Adds one SurfaceView that fills the frame and hands it to the current player as its video
 * output, and in onMeasure forces a 16:9 size from whichever side the resize mode keeps. Switching
 * players detaches the surface from the old one before attaching it to the new one.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * Video surface for a SimpleExoPlayer, without playback controls. The resize mode decides which
 * side is kept: RESIZE_MODE_FIXED_WIDTH fills the width and sets the height from the video aspect
 * ratio, RESIZE_MODE_FIXED_HEIGHT does the opposite. Any other mode fills the space it is given.
 */
public class CustomSimpleExoPlayerView extends FrameLayout {

    /**
     * Streams are sent as 16:9.
     */
    private static final float VIDEO_ASPECT_RATIO = 16f / 9f;

    private SurfaceView mSurfaceView;
    private SimpleExoPlayer mPlayer;
    /**
     * Defaults to fixed width, so without setResizeMode the height follows the width.
     */
    private int mResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;

    public CustomSimpleExoPlayerView(Context context) {
        super(context);
        initView();
    }

    public CustomSimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomSimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mSurfaceView = new SurfaceView(getContext());
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Setting the same player again does nothing, so the surface is not detached and
        // reattached.
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            // Detached first so the old player stops rendering into this surface.
            mPlayer.clearVideoSurfaceView(mSurfaceView);
        }
        mPlayer = player;
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceView(mSurfaceView);
        }
    }

    public void setResizeMode(int resizeMode) {
        if (mResizeMode != resizeMode) {
            mResizeMode = resizeMode;
            // A new mode changes the measured size, so a layout pass is requested; the same mode
            // is skipped.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width carries no usable size, so in that case the spec is passed through
        // as given.
        if (mResizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1280 gives a height of 1280 / (16 / 9) = 720, both made EXACTLY.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / VIDEO_ASPECT_RATIO), MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else if (mResizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: a height of 720 gives a width of 720 × 16 / 9 = 1280.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height * VIDEO_ASPECT_RATIO), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // Other modes, or an UNSPECIFIED side, reach the FrameLayout measure with the specs
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
