/*
 * A full-screen view that counts down once a second and then reports completion, or reports
 * cancellation if its button is tapped first. start() resets mSecondsRemaining, shows it and posts
 * mTickRunnable on the view's own message queue. Each run lowers the count, shows it and posts
 * itself again until the count reaches zero. Cancelling and detaching both remove the pending
 * tick, so nothing fires afterwards. Only the cancel button calls onCancel.
 */
package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.streaming.R;

/**
 * Full-screen countdown shown before a broadcast ends: it counts down from COUNTDOWN_SECONDS and
 * then tells the listener it is complete, unless the cancel button is tapped first. The footer
 * tells what happens to the stream once it has ended.
 */
public class StreamEndCountdown extends FrameLayout {

    public interface CountdownEventListener {
        void onComplete();

        void onCancel();
    }

    private static final int COUNTDOWN_SECONDS = 5;
    private static final int TICK_DURATION = 1000;

    private TextView mCountText;
    private TextView mFooterText;
    private CountdownEventListener mListener;
    private int mSecondsRemaining;

    /**
     * With COUNTDOWN_SECONDS at 5, start shows 5, and the runs show 4, 3, 2 and 1 a second apart.
     * The fifth run reaches 0 and calls onComplete instead of showing 0, so completion comes about
     * five seconds after start.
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

    public StreamEndCountdown(Context context) {
        super(context);
        initView();
    }

    public StreamEndCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamEndCountdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.stream_end_countdown, this);
        mCountText = findViewById(R.id.stream_end_countdown_count_text);
        mFooterText = findViewById(R.id.stream_end_countdown_footer_text);

        View cancelButton = findViewById(R.id.stream_end_countdown_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending tick is removed before onCancel, so a tick already queued cannot
                // still reach onComplete after a cancel.
                removeCallbacks(mTickRunnable);
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    public void setEventListener(CountdownEventListener listener) {
        mListener = listener;
    }

    public void setFooterText(String footerText) {
        mFooterText.setText(footerText);
    }

    /**
     * Starts over from the first number; a countdown already running is replaced.
     */
    public void start() {
        // Without this removal, a second call would leave two runnables lowering the same counter,
        // and the count would drop twice a second.
        removeCallbacks(mTickRunnable);
        mSecondsRemaining = COUNTDOWN_SECONDS;
        mCountText.setText(String.valueOf(mSecondsRemaining));
        postDelayed(mTickRunnable, TICK_DURATION);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view taken off screen gets no later onComplete, and it gets no onCancel either.
        removeCallbacks(mTickRunnable);
        super.onDetachedFromWindow();
    }
}
