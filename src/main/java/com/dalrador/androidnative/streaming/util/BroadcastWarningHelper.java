package com.dalrador.androidnative.streaming.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.interfaces.StreamDeviceConnectionCallbacks;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.activities.StreamBroadcastActivity;

/**
 * <p>BroadcastWarningHelper</p>
 * <p>Handles all connection warning related interactions for
 * the Stream Broadcast Activity.</p>
 */

public class BroadcastWarningHelper implements StreamDeviceConnectionCallbacks {

    // Ints for all supported warning types
    private static final int ORIENTATION_WARNING = 1;
    /**
     * Type ids only need to be distinct. They select the flags in the switches and in the update
     * listener.
     */
    private static final int CONNECTION_WARNING = 2;
    private static final int CONNECTION_ERROR = 3;

    // Ints for all supported direction types for warning animation
    private static final int DIRECTION_IN = 0;
    private static final int DIRECTION_OUT = 1;

    // Warning heights
    private static final int WARNING_HEIGHT = 48;

    // Variables for warning animation
    private static final int WARNING_ANIMATION_DURATION = 250;

    // Warning timeouts
    private static final int ORIENTATION_WARNING_LINGER_TIMEOUT = 1500;
    /**
     * Linger times, in milliseconds, that a warning stays up after its condition clears.
     */
    private static final int CONNECTION_WARNING_LINGER_TIMEOUT = 500;
    private static final int CONNECTION_ERROR_LINGER_TIMEOUT = 500;

    // Flags for warning status
    private boolean mOrientationWarningShown = false;
    private boolean mPoorConnectionWarningShown = false;
    private boolean mPoorConnectionErrorShown = false;

    /**
     * Set when a slide starts and cleared by the update listener at its end value. The handlers
     * read them to avoid starting overlapping animations.
     */
    private boolean mOrientationWarningAnimating;
    private boolean mPoorConnectionWarningAnimating;
    private boolean mPoorConnectionErrorAnimating;

    // Current phone orientation
    private int mOrientation = 0;
    /**
     * Starts different from mOrientation (0), so calling onOrientationChange before
     * setPublishedOrientation shows the warning.
     */
    private int mPublishedOrientation = -1;

    // Reference to the StreamBroadcastActivity
    private Activity mContext;

    // Layouts that host warning messages
    private LinearLayout mOrientationWarningLayout;
    private LinearLayout mPoorConnectionWarningLayout;
    private LinearLayout mPoorConnectionErrorLayout;

    // The layout that hosts the broadcast overlay
    private RelativeLayout mBroadcastOverlayInnerLayout;

    // TextViews used in warning views
    private TextView mOrientationWarningText;

    /**
     * The context must be a StreamBroadcastActivity or the cast throws. Views are looked up only
     * here, so the activity's layout must already be set.
     */
    public BroadcastWarningHelper(Context context) {

        // Get reference to StreamBroadcastActivity
        mContext = (StreamBroadcastActivity) context;

        // Initialize views
        mBroadcastOverlayInnerLayout = mContext.findViewById(R.id.broadcast_overlay_inner_layout);
        mOrientationWarningLayout = mContext.findViewById(R.id.warning_orientation_layout);
        mOrientationWarningText = mContext.findViewById(R.id.warning_orientation_text);
        mPoorConnectionWarningLayout = mContext.findViewById(R.id.warning_poor_connection_warning_layout);
        mPoorConnectionErrorLayout = mContext.findViewById(R.id.warning_poor_connection_error_layout);
    }

    /**
     * Update orientation warning message.
     *
     * @param message
     */
    public void setOrientationWarningText(String message) {
        mOrientationWarningText.setText(message);
    }

    /**
     * Show the orientation warning message.
     */
    private void showOrientationWarning() {
        // The shown flag changes before the animation starts, so the update listener already sees
        // the new state. A warning sliding out counts as gone, and one sliding in counts as shown.
        if(!mOrientationWarningShown) {
            mOrientationWarningShown = true;
            mOrientationWarningAnimating = true;
            startWarningAnimation(mOrientationWarningLayout, ORIENTATION_WARNING, DIRECTION_IN);
        }
    }

    /**
     * Hide the orientation warning message.
     */
    private void hideOrientationWarning() {
        if(mOrientationWarningShown) {
            mOrientationWarningShown = false;
            mOrientationWarningAnimating = true;
            startWarningAnimation(mOrientationWarningLayout, ORIENTATION_WARNING, DIRECTION_OUT);
        }
    }

    /**
     * Show the poor connection warning message.
     */
    private void showPoorConnectionWarning() {
        if(!mPoorConnectionWarningShown) {
            mPoorConnectionWarningShown = true;
            mPoorConnectionWarningAnimating = true;
            startWarningAnimation(mPoorConnectionWarningLayout, CONNECTION_WARNING, DIRECTION_IN);
        }
    }

    /**
     * Hide the poor connection message.
     */
    private void hidePoorConnectionWarning() {
        if(mPoorConnectionWarningShown) {
            mPoorConnectionWarningShown = false;
            mPoorConnectionWarningAnimating = true;
            startWarningAnimation(mPoorConnectionWarningLayout, CONNECTION_WARNING, DIRECTION_OUT);
        }
    }

    /**
     * Show the poor connection error message.
     */
    private void showPoorConnectionError() {
        if(!mPoorConnectionErrorShown) {
            mPoorConnectionErrorShown = true;
            mPoorConnectionErrorAnimating = true;
            startWarningAnimation(mPoorConnectionErrorLayout, CONNECTION_ERROR, DIRECTION_IN);
        }
    }

    /**
     * Hide the poor connection error.
     */
    private void hidePoorConnectionError() {
        if(mPoorConnectionErrorShown) {
            mPoorConnectionErrorShown = false;
            mPoorConnectionErrorAnimating = true;
            startWarningAnimation(mPoorConnectionErrorLayout, CONNECTION_ERROR, DIRECTION_OUT);
        }
    }

    /**
     * Converts dips to pixels.
     *
     * @param dips
     */
    private int dipsToPixels(int dips) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 25 dp at density 1.5 is 37.5,
        // giving 38.
        return (int) (dips * scale + 0.5f);
    }


    /**
     * Waits one animation length, then shows the warning only if it is still hidden. It defers
     * once and does not check whether an animation is still running then.
     */
    private void showWarningAfterAnimation(int warningType) {
        switch(warningType) {
            case ORIENTATION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!mOrientationWarningShown)
                            showOrientationWarning();
                    }
                }, WARNING_ANIMATION_DURATION);
                break;

            case CONNECTION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!mPoorConnectionWarningShown)
                            showPoorConnectionWarning();
                    }
                }, WARNING_ANIMATION_DURATION);
                break;

            case CONNECTION_ERROR:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!mPoorConnectionErrorShown)
                            showPoorConnectionError();
                    }
                }, WARNING_ANIMATION_DURATION);
                break;
        }
    }

    /**
     * Total delay before hiding is the animation length plus the linger time: 250 + 500 = 750 ms
     * for connection, and 250 + 1500 = 1750 ms for orientation.
     */
    private void hideWarningAfterAnimation(int warningType) {
        switch(warningType) {
            case ORIENTATION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Remove warning after timeout
                        hideWarningAfterDelay(ORIENTATION_WARNING);
                    }
                }, WARNING_ANIMATION_DURATION);
                break;

            case CONNECTION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Remove warning after timeout
                        hideWarningAfterDelay(CONNECTION_WARNING);
                    }
                }, WARNING_ANIMATION_DURATION);
                break;

            case CONNECTION_ERROR:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Remove warning after timeout
                        hideWarningAfterDelay(CONNECTION_ERROR);
                    }
                }, WARNING_ANIMATION_DURATION);
                break;
        }
    }

    private void hideWarningAfterDelay(int warningType) {
        switch(warningType) {
            case ORIENTATION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Hides only if the device is back at the published orientation when the
                        // timer fires. Turning away again within the linger time keeps the warning
                        // up.
                        if(mOrientationWarningShown &&
                                mPublishedOrientation == mOrientation)
                            hideOrientationWarning();
                    }
                }, ORIENTATION_WARNING_LINGER_TIMEOUT);
                break;
            case CONNECTION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(mPoorConnectionWarningShown)
                            hidePoorConnectionWarning();
                    }
                }, CONNECTION_WARNING_LINGER_TIMEOUT);
                break;
            case CONNECTION_ERROR:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(mPoorConnectionErrorShown)
                            hidePoorConnectionError();
                    }
                }, CONNECTION_ERROR_LINGER_TIMEOUT);
                break;
        }
    }

    /**
     * <p>StreamDeviceConnectionCallbacks</p>
     * <p>Methods below are used for reporting connection state changes.</p>
     */
    @Override
    public void handlePoorConnectionError() {
        // If another warning animation is currently playing, prevent this warning
        // from animating immediately; this will result in overlapping animations.
        // Instead, show this warning after animation has completed.
        if(mPoorConnectionErrorAnimating ||
                mPoorConnectionWarningAnimating)
            showWarningAfterAnimation(CONNECTION_ERROR);
        else {
            showPoorConnectionError();
        }
    }

    @Override
    public void handlePoorConnectionWarning() {
        // If another warning animation is currently playing, prevent this warning
        // from animating immediately; this will result in overlapping animations.
        // Instead, show this warning after animation has completed.
        if(mPoorConnectionWarningAnimating ||
                mPoorConnectionErrorAnimating)
            showWarningAfterAnimation(CONNECTION_WARNING);
        else {
            showPoorConnectionWarning();
        }
    }
    @Override
    public void handleGoodConnectionUpdate() {
        // A good connection clears both the warning and the error, and each hide does nothing for
        // one that is not shown. If either is animating, both hides wait for the animation first.
        if(mPoorConnectionWarningAnimating ||
                mPoorConnectionErrorAnimating) {
            hideWarningAfterAnimation(CONNECTION_WARNING);
            hideWarningAfterAnimation(CONNECTION_ERROR);
        }
        else {
            hideWarningAfterDelay(CONNECTION_WARNING);
            hideWarningAfterDelay(CONNECTION_ERROR);
        }
    }

    /**
     * Start animating the warning message.
     *
     * @param warningLayout
     * @param warningType
     * @param direction
     */
    private void startWarningAnimation(View warningLayout, int warningType, int direction) {
        ValueAnimator animator;
        int desiredViewHeight;

        // The animated value is in dp, from 0 to 48, and becomes the view's bottom margin through
        // dipsToPixels.
        if(direction == DIRECTION_IN) {
            animator = ValueAnimator.ofInt(0, WARNING_HEIGHT);
            desiredViewHeight = WARNING_HEIGHT;
        }
        else {
            animator = ValueAnimator.ofInt(WARNING_HEIGHT, 0);
            desiredViewHeight = 0;
        }
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(makeAnimatorUpdateListener(
                warningLayout, warningType, desiredViewHeight));
        animator.setDuration(WARNING_ANIMATION_DURATION);
        animator.start();
    }

    /**
     * Returns true if only one warning is animating in.
     */
    private boolean isSingleWarningAnimatingIn() {
        // True when exactly one of the three shown flags is set. On the way in, the overlay
        // follows only the first warning; with two or more shown it stays where it is.
        boolean singleWarning = false;

        if(mOrientationWarningShown &&
                !mPoorConnectionWarningShown &&
                !mPoorConnectionErrorShown)
            singleWarning = true;
        else if(!mOrientationWarningShown &&
                mPoorConnectionWarningShown &&
                !mPoorConnectionErrorShown)
            singleWarning = true;
        else if(!mOrientationWarningShown &&
                !mPoorConnectionWarningShown &&
                mPoorConnectionErrorShown)
            singleWarning = true;

        return singleWarning;
    }

    /**
     * Provides the warning animation updater.
     *
     * @param view
     * @param type
     * @param endValue
     */
    private ValueAnimator.AnimatorUpdateListener makeAnimatorUpdateListener(final View view, final int type, final int endValue) {
        return new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // ofInt yields Integer values, so the cast unboxes.
                int animatedValue = (int) valueAnimator.getAnimatedValue();

                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = dipsToPixels(animatedValue);
                view.requestLayout();

                // Handle margin of broadcast overlay
                if(endValue == 0 &&
                        !mOrientationWarningShown &&
                        !mPoorConnectionWarningShown &&
                        !mPoorConnectionErrorShown 	) {

                    // If all warnings are gone, move the overlay as well
                    ((ViewGroup.MarginLayoutParams) mBroadcastOverlayInnerLayout.getLayoutParams()).bottomMargin = dipsToPixels(animatedValue);
                    mBroadcastOverlayInnerLayout.requestLayout();
                }
                else if(endValue == WARNING_HEIGHT &&
                        isSingleWarningAnimatingIn()) {
                    ((ViewGroup.MarginLayoutParams) mBroadcastOverlayInnerLayout.getLayoutParams()).bottomMargin = dipsToPixels(animatedValue);
                    mBroadcastOverlayInnerLayout.requestLayout();
                }


                // Check for end value animation condition
                if (animatedValue == endValue) {
                    // End warning animation
                    switch(type) {
                        case ORIENTATION_WARNING:
                            mOrientationWarningAnimating = false;
                            break;
                        case CONNECTION_WARNING:
                            mPoorConnectionWarningAnimating = false;
                            break;
                        case CONNECTION_ERROR:
                            mPoorConnectionErrorAnimating = false;
                            break;
                    }
                }
            }
        };
    }

    /**
     * Called when receiving an orientation change event.
     * It is used to show and hide the orientation
     * warning for the broadcast view.
     */
    public void onOrientationChange() {
        // Showing orientation warning
        /* The current orientation is not the same as the published orientation */
        if (mPublishedOrientation != mOrientation) {

            // If the orientation warning is animating, it does not need
            // to be shown immediately, since the animations would overlap.
            if (mOrientationWarningAnimating)
                showWarningAfterAnimation(ORIENTATION_WARNING);
            else
                showOrientationWarning();
        }
        // If they are now back again, check if we are still displaying the warning
        else if (mOrientationWarningShown) {
            // Back at the published orientation, the hide waits for any running slide and then
            // lingers.
            if (mOrientationWarningAnimating)
                hideWarningAfterAnimation(ORIENTATION_WARNING);
            else
                hideWarningAfterDelay(ORIENTATION_WARNING);
        }
    }

    /**
     * onOrientationChange compares this with mOrientation, so both should be set before it is
     * called.
     */
    public void setPublishedOrientation(int publishedOrientation) {
        this.mPublishedOrientation = publishedOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }


}
