/*
 * One poll choice with two display modes: before voting it shows only the choice text, and after
 * voting it shows the text, a percentage and a bar whose width is the choice's share of the row.
 * setData chooses between a selected layer, used when the user voted for this choice, and an
 * unselected layer, each with its own overlay bar. showResults switches mode and sizes the active
 * layer's overlay either immediately or with a delayed expand animation. Bar widths are worked out
 * inside pre-draw listeners because the row's measured width exists only after layout. Taps on the
 * clickable container are handed to the listener together with the bound choice.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.OnPollChoiceSelectedListener;
import com.dalrador.androidnative.core.animations.ExpandHorizontalAnimation;
import com.dalrador.androidnative.core.models.PollChoice;

public class PollChoiceView extends FrameLayout {

    private TextView mVotePercentageText;
    private TextView mPostVoteChoiceText;
    private TextView mChoiceText;
    private View mSelectedBackgroundView;
    private View mSelectedOverlayView;
    /**
     * Shown instead of mUnselectedView when the user voted for this choice; after setData with
     * votes exactly one of the two is visible.
     */
    private FrameLayout mSelectedView;
    private FrameLayout mUnselectedView;
    private View mUnselectedBackgroundView;
    private View mUnselectedOverlayView;
    private PollChoice mPollChoice;
    private boolean mRadioButtonEnabled = true;

    private OnPollChoiceSelectedListener mListener;

    public PollChoiceView(Context context) {
        super(context);
        initView();
    }

    public PollChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PollChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.poll_choice_view, this);

        mVotePercentageText = findViewById(R.id.poll_choice_view_percentage_text);
        mPostVoteChoiceText = findViewById(R.id.poll_choice_view_post_voting_text);
        mChoiceText = findViewById(R.id.poll_choice_view_pre_voting_text);

        mSelectedView = findViewById(R.id.poll_choice_selected_view);
        mSelectedBackgroundView = findViewById(R.id.poll_choice_selected_background_view);
        mSelectedOverlayView = findViewById(R.id.poll_choice_selected_overlay_view);

        mUnselectedView = findViewById(R.id.poll_choice_unselected_view);
        mUnselectedBackgroundView = findViewById(R.id.poll_choice_unselected_background_view);
        mUnselectedOverlayView = findViewById(R.id.poll_choice_unselected_overlay_view);

        findViewById(R.id.poll_choice_view_clickable_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener taps are ignored; if setData has not run, the choice passed
                // is null.
                if (mListener != null) {
                    mListener.onSelected(mPollChoice);
                }
            }
        });
    }

    private void animateVoteFillView() {
        // With no votes object or a zero count no listener is added, leaving both overlays hidden
        // as showResults made them.
        if (mPollChoice != null && mPollChoice.votes != null && mPollChoice.votes.count != 0) {
            // After the view has been drawn, animate in the percentage width
            getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            // The listener removes itself on its first call so the width is set
                            // once; a dead observer cannot be used for removal, hence the isAlive
                            // check.
                            if (getViewTreeObserver().isAlive()) {
                                getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            // Example: 37.5 percent of a 400 px row gives 0.375 * 400 = 150 px;
                            // dividing by 100.0f keeps the fraction until the int cast truncates.
                            final int width = (int) ((mPollChoice.votes.percentage / 100.0f) * getMeasuredWidth());

                            // Starts the animation 250 ms after the first pre-draw; the
                            // no-argument Handler binds to the calling thread's looper, and
                            // onPreDraw runs on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int duration = 250;
                                    if (mPollChoice.votes.voted) {
                                        // Animates the selected layer's overlay, the layer setData
                                        // made visible for a voted choice.
                                        ExpandHorizontalAnimation anim = new ExpandHorizontalAnimation(mSelectedOverlayView, 1, width);
                                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                        anim.setDuration(duration);

                                        FrameLayout.LayoutParams params = (LayoutParams) mSelectedOverlayView.getLayoutParams();
                                        // Width is zeroed and the overlay shown just before
                                        // starting, so the bar grows from empty instead of briefly
                                        // drawing at its previous width.
                                        params.width = 0;
                                        mSelectedOverlayView.setLayoutParams(params);
                                        mSelectedOverlayView.setVisibility(VISIBLE);

                                        mSelectedOverlayView.startAnimation(anim);
                                    } else {
                                        // Same steps as above for the unselected layer's overlay.
                                        ExpandHorizontalAnimation anim = new ExpandHorizontalAnimation(mUnselectedOverlayView, 1, width);
                                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                        anim.setDuration(duration);

                                        FrameLayout.LayoutParams params = (LayoutParams) mUnselectedOverlayView.getLayoutParams();
                                        params.width = 0;
                                        mUnselectedOverlayView.setLayoutParams(params);
                                        mUnselectedOverlayView.setVisibility(VISIBLE);

                                        mUnselectedOverlayView.startAnimation(anim);
                                    }
                                }
                            }, 250);
                            // Returning true lets the current frame draw.
                            return true;
                        }
                    }
            );
        }
    }

    public PollChoice getData() {
        return mPollChoice;
    }

    public void setData(PollChoice pollChoice) {
        if (pollChoice != null) {
            mPollChoice = pollChoice;

            // Both the pre-vote and post-vote labels get the same uppercased text, so the choice
            // text must be non-null.
            mChoiceText.setText(mPollChoice.text.toUpperCase());
            mPostVoteChoiceText.setText(mPollChoice.text.toUpperCase());

            if (mPollChoice.votes != null) {
                // The percentage is truncated to an int for display, e.g. 66.7 shows as 66 through
                // the poll_vote_percentage format.
                mVotePercentageText.setText(String.format(getResources().getString(R.string.poll_vote_percentage), (int) mPollChoice.votes.percentage));

                // This choice of layer decides which overlay showResults later sizes.
                if (mPollChoice.votes.voted) {
                    mSelectedView.setVisibility(VISIBLE);
                    mUnselectedView.setVisibility(GONE);
                } else {
                    mUnselectedView.setVisibility(VISIBLE);
                    mSelectedView.setVisibility(GONE);
                }
            }
        }
    }

    public void showResults(boolean show, boolean animated) {

        // Both overlays are hidden first, so each call starts without a bar; when show is false
        // they stay hidden.
        mSelectedOverlayView.setVisibility(GONE);
        mUnselectedOverlayView.setVisibility(GONE);

        if (show) {
            mPostVoteChoiceText.setVisibility(VISIBLE);
            mVotePercentageText.setVisibility(VISIBLE);
            mChoiceText.setVisibility(GONE);

            if (animated) {
                animateVoteFillView();
            } else {
                // Update all Views to show the current vote counts

                if (mPollChoice == null || mPollChoice.votes == null || mPollChoice.votes.count == 0) {
                    return;
                }

                // After the view has been measured, set the percentage width
                getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                if (getViewTreeObserver().isAlive()) {
                                    getViewTreeObserver().removeOnPreDrawListener(this);
                                }

                                // Same width calculation as the animated path, applied at once.
                                final int width = (int) ((mPollChoice.votes.percentage / 100.0f) * getMeasuredWidth());

                                if (mPollChoice.votes.voted) {
                                    FrameLayout.LayoutParams params = (LayoutParams) mSelectedOverlayView.getLayoutParams();
                                    params.width = width;
                                    mSelectedOverlayView.setLayoutParams(params);
                                    mSelectedOverlayView.setVisibility(VISIBLE);
                                    // Only the overlay of the active layer is shown; the other is
                                    // forced hidden.
                                    mUnselectedOverlayView.setVisibility(GONE);

                                } else {
                                    FrameLayout.LayoutParams params = (LayoutParams) mUnselectedOverlayView.getLayoutParams();
                                    params.width = width;
                                    mUnselectedOverlayView.setLayoutParams(params);
                                    mUnselectedOverlayView.setVisibility(VISIBLE);
                                    mSelectedOverlayView.setVisibility(GONE);
                                }
                                return true;
                            }
                        }
                );
            }

        } else {
            // Back to the pre-vote look: only the plain choice text is visible.
            mChoiceText.setVisibility(VISIBLE);
            mPostVoteChoiceText.setVisibility(GONE);
            mVotePercentageText.setVisibility(GONE);
        }
    }

    public void setOnPollChoiceSelectedListener(OnPollChoiceSelectedListener listener) {
        // Replaces any earlier listener; passing null turns tap handling off.
        mListener = listener;
    }
}
