/*
 * Describes one row in a custom bottom sheet: its title, icon, colors, disabled and selected
 * state, and the listener to call when it is chosen. Values come from one of three constructors,
 * or from the empty constructor followed by setters that return this, so that calls can be
 * chained. Fields not given keep their defaults.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.CustomBottomSheetOptionsSelectedListener;

/**
 * Object to represent options that will be shown in a BottomSheet that is fully customizable
 */
public class CustomBottomSheetOption {
    public String mTitle = "";
    /**
     * -1 is the value left when no icon is given, as with the title-and-listener constructor.
     */
    public int mIconResId = -1;
    /**
     * Holds a color resource id from R.color, not a resolved color value.
     */
    public int mIconTintColor = R.color.primary_black_opaque;
    public int mTextColor = R.color.primary_black;
    public boolean mIsDisabled = false;
    public boolean mIsSelected = false;
    public CustomBottomSheetOptionsSelectedListener mOnSelectedListener;

    /**
     * Use setter methods to update fields
     */
    public CustomBottomSheetOption() {

    }

    /**
     * Leaves the option enabled and unselected, with the default tint and text colors.
     */
    public CustomBottomSheetOption(String title, int iconResId, CustomBottomSheetOptionsSelectedListener onSelectedListener) {
        mTitle = title;
        mIconResId = iconResId;
        mOnSelectedListener = onSelectedListener;
    }

    /**
     * The only constructor that sets the disabled flag and both colors; the option still starts
     * unselected.
     */
    public CustomBottomSheetOption(String title, int iconResId, CustomBottomSheetOptionsSelectedListener onSelectedListener, boolean isDisabled, int iconTintColor, int textColor) {
        mTitle = title;
        mIconResId = iconResId;
        mOnSelectedListener = onSelectedListener;
        mIsDisabled = isDisabled;
        mIconTintColor = iconTintColor;
        mTextColor = textColor;
    }

    /**
     * Leaves mIconResId at -1 along with the default colors.
     */
    public CustomBottomSheetOption(String title, CustomBottomSheetOptionsSelectedListener onSelectedListener) {
        mTitle = title;
        mOnSelectedListener = onSelectedListener;
    }

    public CustomBottomSheetOption setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Takes an Integer but stores an int, so passing null throws a NullPointerException during
     * unboxing.
     */
    public CustomBottomSheetOption setIcon(Integer iconResId) {
        mIconResId = iconResId;
        return this;
    }

    /**
     * Like setIcon, expects a non-null color resource id.
     */
    public CustomBottomSheetOption setIconTintColor(Integer iconTintColor) {
        mIconTintColor = iconTintColor;
        return this;
    }

    public CustomBottomSheetOption setTextColor(Integer textColor) {
        mTextColor = textColor;
        return this;
    }

    public CustomBottomSheetOption setSelectedListener(CustomBottomSheetOptionsSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
        return this;
    }

    public CustomBottomSheetOption setDisabled(boolean isDisabled) {
        mIsDisabled = isDisabled;
        return this;
    }

    public CustomBottomSheetOption setSelected(boolean isSelected) {
        mIsSelected = isSelected;
        return this;
    }
}
