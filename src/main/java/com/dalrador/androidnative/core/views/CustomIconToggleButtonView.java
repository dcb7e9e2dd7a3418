/*
 * Inflates an icon view and shows one of two icon and tint pairs depending on a flag. initView
 * reads default tints, lets the XML attributes override them, and then draws the off state;
 * setToggled stores the flag and redraws. Tapping the view does not change the state by itself.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.dalrador.androidnative.core.R;

/**
 * Icon button with an on and an off state, each with its own icon and tint, given by the
 * toggledIcon, untoggledIcon, toggledTint and untoggledTint attributes. The owner flips the state
 * with setToggled.
 */
public class CustomIconToggleButtonView extends FrameLayout {

    private AppCompatImageView mIconView;

    /**
     * Both stay null when the view is built from code, so it then shows no icon.
     */
    private Drawable mToggledIcon;
    private Drawable mUntoggledIcon;
    private int mToggledTint;
    private int mUntoggledTint;

    private boolean mIsToggled = false;

    public CustomIconToggleButtonView(Context context) {
        super(context);
        initView(null);
    }

    public CustomIconToggleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CustomIconToggleButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.custom_icon_toggle_button_view, this);
        mIconView = findViewById(R.id.custom_icon_toggle_button_view_icon);

        // Default tints, used when the XML leaves toggledTint or untoggledTint unset, since
        // getColor below returns them as fallbacks.
        mToggledTint = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        mUntoggledTint = ContextCompat.getColor(getContext(), R.color.secondary_black);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomIconToggleButtonView);
            try {
                mToggledIcon = typedArray.getDrawable(R.styleable.CustomIconToggleButtonView_toggledIcon);
                mUntoggledIcon = typedArray.getDrawable(R.styleable.CustomIconToggleButtonView_untoggledIcon);
                mToggledTint = typedArray.getColor(R.styleable.CustomIconToggleButtonView_toggledTint, mToggledTint);
                mUntoggledTint = typedArray.getColor(R.styleable.CustomIconToggleButtonView_untoggledTint, mUntoggledTint);
            } finally {
                // A TypedArray must be recycled after use; finally makes that happen even if a
                // read throws.
                typedArray.recycle();
            }
        }

        // Without a separate icon for the on state, the off icon is used for both.
        if (mToggledIcon == null) {
            mToggledIcon = mUntoggledIcon;
        }

        // Makes the view take taps so an owner's click listener can call setToggled.
        setClickable(true);
        updateIcon();
    }

    public boolean isToggled() {
        return mIsToggled;
    }

    public void setToggled(boolean toggled) {
        // No check against the current value, so repeated calls redraw each time.
        mIsToggled = toggled;
        updateIcon();
    }

    private void updateIcon() {
        mIconView.setImageDrawable(mIsToggled ? mToggledIcon : mUntoggledIcon);
        // The tint is applied through ImageViewCompat so it also works on older platform versions;
        // it colors whichever icon is shown, including a shared one.
        ImageViewCompat.setImageTintList(mIconView,
                ColorStateList.valueOf(mIsToggled ? mToggledTint : mUntoggledTint));
    }
}
