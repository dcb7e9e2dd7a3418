/*
 * A full-screen view that counts down once a second and tells a listener when it has finished.
 * start() sets mSecondsRemaining to COUNTDOWN_SECONDS, shows it and posts mTickRunnable on the
 * view's own queue. The runnable lowers the count and posts itself again until the count reaches
 * zero. Detaching removes the pending tick so no completion arrives afterwards.
 */
package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.streaming.R;

/**
 * Full-screen countdown shown when a broadcast goes live: it counts down from COUNTDOWN_SECONDS,
 * one number a second, and then tells the listener it is complete.
 */
public class StreamStartCountdown extends FrameLayout {

    public interface CountdownEventListener {
        void onComplete();
    }

    private static final int COUNTDOWN_SECONDS = 3;
    private static final int TICK_DURATION = 1000;

    private TextView mCountText;
    private CountdownEventListener mListener;
    private int mSecondsRemaining;

    /**
     * With COUNTDOWN_SECONDS at 3, the screen shows 3, then 2 and 1 a second apart. The third run
     * reaches 0 and calls onComplete without ever showing 0, about three seconds after start.
     */
    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            mSecondsRemaining--;
            if (mSecondsRemaining > 0) {
                mCountText.setText(String.valueOf(mSecondsRemaining));
                postDelayed(this, TICK_DURATION);
            } else if (mListener != null) {
                mListener.onComplete();
            }
        }
    };

    public StreamStartCountdown(Context context) {
        super(context);
        initView();
    }

    public StreamStartCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamStartCountdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.stream_start_countdown, this);
        mCountText = findViewById(R.id.stream_start_countdown_count_text);
    }

    public void setEventListener(CountdownEventListener listener) {
        mListener = listener;
    }

    /**
     * Starts over from the first number; a countdown already running is replaced.
     */
    public void start() {
        // Removing first keeps a repeated start from running two chains of ticks against the
        // shared counter.
        removeCallbacks(mTickRunnable);
        mSecondsRemaining = COUNTDOWN_SECONDS;
        mCountText.setText(String.valueOf(mSecondsRemaining));
        postDelayed(mTickRunnable, TICK_DURATION);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any tick still queued is dropped when the view leaves its window, so onComplete is never
        // called for a view that is gone.
        removeCallbacks(mTickRunnable);
        super.onDetachedFromWindow();
    }
}
