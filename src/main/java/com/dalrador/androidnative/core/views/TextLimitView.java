package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;

/**
 * View to give an indication to the user, about the current number of characters in a text and
 * the number of allowed characters.
 */
public class TextLimitView extends FrameLayout {

    private int mAllowedLimit;
    private TextView mAllowedCountText;
    private int mCriticalLimit;
    private TextView mCurrentCountText;
    private int mCurrentTextLength;
    /**
     * EditText to monitor for counting the limiting the characters and allowing the user to know their progress
     * towards the limit.
     */
    private EditText mEditText;
    private int mShowThreshold;
    private int mWarningLimit;

    public TextLimitView(@NonNull Context context) {
        super(context);
        // -1 marks every limit as unset. With the threshold at -1, every length is at least 0, so
        // the view shows from the start.
        mAllowedLimit = -1;
        mWarningLimit = -1;
        mCriticalLimit = -1;
        mShowThreshold = -1;

        initView();
    }

    public TextLimitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mAllowedLimit = -1;
        mWarningLimit = -1;
        mCriticalLimit = -1;
        mShowThreshold = -1;

        initView();
    }

    public TextLimitView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAllowedLimit = -1;
        mWarningLimit = -1;
        mCriticalLimit = -1;
        mShowThreshold = -1;

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.text_limit_view, this);

        mCurrentCountText = findViewById(R.id.text_limit_view_current_count_text);
        mAllowedCountText = findViewById(R.id.text_limit_view_allowed_count_text);
    }

    /**
     * Updates the {@link #mCurrentCountText} with the {@link #mCurrentTextLength}.
     * <p>
     * Also, adds a bold typeface when a text's length equals or goes beyond {@link #mAllowedLimit}
     */
    private void updateWithUpdatedCount() {

        mCurrentCountText.setText(String.valueOf(mCurrentTextLength));

        /**
         * Check if this view needs to be visible
         */
        if (mCurrentTextLength < mShowThreshold) {
            // While hidden, colors and typefaces are left as they were and are only refreshed once
            // the view is visible again.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            // With allowed 100, warning 80 and critical 95: 0–79 is secondary black, 80–94 is
            // yellow, 95 and above is red. With no warning limit the default color holds until red
            // starts. With no critical limit, red starts at the allowed limit.
            if ((mWarningLimit != -1 && mCurrentTextLength < mWarningLimit) ||
                    (mWarningLimit == -1 && ((mCriticalLimit == -1 && mCurrentTextLength < mAllowedLimit) ||
                            mCurrentTextLength < mCriticalLimit))) {
                mCurrentCountText.setTextColor(getResources().getColor(R.color.secondary_black));
                mAllowedCountText.setTextColor(getResources().getColor(R.color.secondary_black));
            } else if ((mCriticalLimit == -1 && mCurrentTextLength < mAllowedLimit) ||
                    mCurrentTextLength < mCriticalLimit) {
                mCurrentCountText.setTextColor(getResources().getColor(R.color.corn_yellow));
                mAllowedCountText.setTextColor(getResources().getColor(R.color.corn_yellow));
            } else {
                mCurrentCountText.setTextColor(getResources().getColor(R.color.torch_red));
                mAllowedCountText.setTextColor(getResources().getColor(R.color.torch_red));
            }

            // Bold starts at the limit itself. If the allowed limit is unset (-1), every length
            // counts as reached.
            if (mCurrentTextLength >= mAllowedLimit) {
                mCurrentCountText.setTypeface(Typeface.DEFAULT_BOLD);
                mAllowedCountText.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                mCurrentCountText.setTypeface(Typeface.DEFAULT);
                mAllowedCountText.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * @param editText EditText which'll be monitored for the number of characters
     */
    public void setEditText(EditText editText) {
        mEditText = editText;
        // The count refreshes only when the text changes. Text already in the EditText is not
        // counted until it is edited. Each call adds another watcher.
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                super.onTextChanged(text, start, before, count);
                /**
                 * Keep the count updated for the view to be updated
                 */
                mCurrentTextLength = text.length();
                updateWithUpdatedCount();
            }
        });
    }

    public boolean isTextValid() {
        // Up to the limit: with a limit of 100, lengths 0–100 are valid. setEditText must
        // have been called first.
        return mEditText.getText().toString().length() <= mAllowedLimit;
    }

    /**
     * Must be set, not setting it would trigger the check {@link #isTextValid()} to fail.
     *
     * @param allowedLimit maximum characters allowed in the edit text
     */
    public void setAllowedLimit(int allowedLimit) {
        mAllowedLimit = allowedLimit;
        // Only the limit text updates here. Colors and bolding wait for the next text change.
        mAllowedCountText.setText(String.valueOf(mAllowedLimit));
    }

    /**
     * If the character count is equal or beyond this limit,
     * then the warning color would be applied.
     * Can be skipped,
     * the default color would be applied.
     *
     * @param warningLimit number of characters at which the warning color is applied
     */
    public void setWarningLimit(int warningLimit) {
        // Takes effect on the next text change; the display is not refreshed here.
        mWarningLimit = warningLimit;
    }

    /**
     * If the character count is equal or beyond this limit,
     * then the critical color would be applied.
     * If not set, the number of characters will be checked agains {@link #mAllowedLimit},
     * and critical colors applied accordingly.
     *
     * @param criticalLimit number of characters at which the critical color is applied
     */
    public void setCriticalLimit(int criticalLimit) {
        // Takes effect on the next text change; the display is not refreshed here.
        mCriticalLimit = criticalLimit;
    }

    /**
     * This view will be hidden until the character count reaches this value.
     *
     * @param showThreshold number of characters from which this view will become visible
     * @see #updateWithUpdatedCount() for the logic.
     */
    public void setShowThreshold(int showThreshold) {
        // Takes effect on the next text change; visibility is not recomputed here.
        mShowThreshold = showThreshold;
    }
}
