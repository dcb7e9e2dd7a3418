/*
 * Builds a Material Snackbar whose stock content is replaced by an inflated custom layout holding
 * an icon, a message, an optional second line and a close button. The chained setters only store
 * values in fields, and create() reads all of them at once and applies them to a freshly made
 * Snackbar. The constructor's defaults give an info-styled snackbar with an icon, a close button,
 * white text and the short duration.
 */
package com.dalrador.androidnative.core.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.google.android.material.snackbar.Snackbar;

public class CustomSnackbarBuilder {

    /**
     * General properties
     */
    private View mParentView;
    private Context mContext;
    private CharSequence mMessageText;
    /**
     * mIconTintColor and mMessageTextColorResId hold color resource ids, not color values, and
     * create() resolves them with getColor. mIconTintColor has no setter, so it keeps its
     * constructor value.
     */
    private int mDuration, mIconResId, mPaddingTop, mPaddingBottom, mPaddingLeft, mPaddingRight, mBackgroundDrawableResId, mMessageTextColorResId, mIconTintColor;
    private boolean mHasCancelButton, mHasIcon;

    /**
     * Static properties for default snackbar types
     */
    public static class InfoProperties {
        /**
         * These public, mutable static ids are read by setSnackbarType at call time, so
         * reassigning them changes every later builder of that type.
         */
        public static int mIconResId = R.drawable.ic_info_24dp;
        public static int mBackgroundDrawableResId = R.drawable.custom_snackbar_info_background;
    }

    public static class ErrorProperties {
        public static int mIconResId = R.drawable.ic_error_24dp;
        public static int mBackgroundDrawableResId = R.drawable.custom_snackbar_error_background;
    }

    public static class SuccessProperties {
        public static int mIconResId = R.drawable.ic_checkmark_24dp;
        public static int mBackgroundDrawableResId = R.drawable.custom_snackbar_success_background;
    }

    /**
     * OPTIONAL properties
     */
    private Integer mMaxMessageLines;
    /**
     * The optional fields are boxed or nullable so that null means "not set", and create() then
     * leaves the layout's own value in place.
     */
    private TextUtils.TruncateAt mMessageTruncation;
    private Integer mBackgroundColorResId;

    private Integer mLine2MaxMessageLines;
    private TextUtils.TruncateAt mLine2MessageTruncation;
    private Integer mLine2Visibility;
    private CharSequence mLine2MessageText;

    public enum SnackbarTypes {
        INFO, ERROR, SUCCESS
    }

    public CustomSnackbarBuilder(Context context, View parentView) {
        this.mContext = context;
        this.mParentView = parentView;
        mPaddingTop = 0;
        // Scaled by Dalrador.mDensity and truncated to an int. With a density of 2.0, 16 becomes 32.
        mPaddingBottom = (int) (16 * Dalrador.mDensity);
        mPaddingLeft = (int) (16 * Dalrador.mDensity);
        mPaddingRight = (int) (16 * Dalrador.mDensity);
        mMessageTextColorResId = R.color.white;

        mBackgroundDrawableResId = R.drawable.custom_snackbar_info_background;
        mIconTintColor = R.color.white;

        mIconResId = R.drawable.ic_info_24dp;
        mHasIcon = true;
        mHasCancelButton = true;
        mDuration = Snackbar.LENGTH_SHORT;

    }

    /**
     * Overwrites both the background and the icon and turns the icon back on, so call it before
     * setIcon, setBackgroundDrawable or setHasIcon(false), or it undoes them. A null type throws
     * NullPointerException from the switch on the enum.
     */
    public CustomSnackbarBuilder setSnackbarType(SnackbarTypes snackbarType) {
        switch (snackbarType) {
            case INFO: {
                mBackgroundDrawableResId = InfoProperties.mBackgroundDrawableResId;
                mIconResId = InfoProperties.mIconResId;
                break;
            }
            case ERROR: {
                mBackgroundDrawableResId = ErrorProperties.mBackgroundDrawableResId;
                mIconResId = ErrorProperties.mIconResId;
                break;
            }
            case SUCCESS: {
                mBackgroundDrawableResId = SuccessProperties.mBackgroundDrawableResId;
                mIconResId = SuccessProperties.mIconResId;
                break;
            }
        }

        mHasIcon = true;

        return this;
    }

    public CustomSnackbarBuilder setBackgroundDrawable(int backgroundDrawableResId) {
        this.mBackgroundDrawableResId = backgroundDrawableResId;
        return this;
    }

    /**
     * Resolves the string resource now through getText, which keeps any styling spans.
     */
    public CustomSnackbarBuilder setMessage(int messageResId) {
        this.mMessageText = mContext.getText(messageResId);
        return this;
    }

    public CustomSnackbarBuilder setMessage(CharSequence message) {
        this.mMessageText = message;
        return this;
    }

    public CustomSnackbarBuilder setLine2Message(CharSequence message) {
        this.mLine2MessageText = message;
        return this;
    }

    public CustomSnackbarBuilder setTextColor(int textColorResId) {
        this.mMessageTextColorResId = textColorResId;
        return this;
    }

    public CustomSnackbarBuilder setHasCancelButton(boolean hasCancelButton) {
        this.mHasCancelButton = hasCancelButton;
        return this;
    }

    /**
     * Also re-enables the icon, undoing an earlier setHasIcon(false).
     */
    public CustomSnackbarBuilder setIcon(int iconResId) {
        this.mIconResId = iconResId;
        mHasIcon = true;
        return this;
    }

    public CustomSnackbarBuilder setHasIcon(boolean hasIcon) {
        this.mHasIcon = hasIcon;
        return this;
    }

    public CustomSnackbarBuilder setDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    /**
     * Takes a color resource id. In create() it recolors the background drawable, which must then
     * be a GradientDrawable for the cast there to succeed, and the drawable's shape is kept.
     */
    public CustomSnackbarBuilder setBackgroundColor(int backgroundColor) {
        this.mBackgroundColorResId = backgroundColor;
        return this;
    }

    public CustomSnackbarBuilder setEllipseTruncateAt(TextUtils.TruncateAt messageTruncation) {
        this.mMessageTruncation = messageTruncation;
        return this;
    }

    public CustomSnackbarBuilder setMaxMessageLines(int maxMessageLines) {
        this.mMaxMessageLines = maxMessageLines;
        return this;
    }

    public CustomSnackbarBuilder setLine2EllipseTruncateAt(TextUtils.TruncateAt messageTruncation) {
        this.mLine2MessageTruncation = messageTruncation;
        return this;
    }

    public CustomSnackbarBuilder setLine2MaxMessageLines(int maxMessageLines) {
        this.mLine2MaxMessageLines = maxMessageLines;
        return this;
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public CustomSnackbarBuilder setLine2Visibility(int visibility) {
        this.mLine2Visibility = visibility;
        return this;
    }

    /**
     * Takes values in left, top, right, bottom order. They are scaled by Dalrador.mDensity like the
     * defaults, so pass unscaled values.
     */
    public CustomSnackbarBuilder setPadding(int paddingLeft,int paddingTop, int paddingRight, int paddingBottom) {
        this.mPaddingLeft = (int) (paddingLeft * Dalrador.mDensity);
        this.mPaddingTop = (int) (paddingTop * Dalrador.mDensity);
        this.mPaddingRight = (int) (paddingRight * Dalrador.mDensity);
        this.mPaddingBottom = (int) (paddingBottom * Dalrador.mDensity);
        return this;
    }

    /**
     * Makes a new Snackbar on every call, and the builder's fields are only read, so one builder
     * can create several identical snackbars.
     */
    public Snackbar create() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // The text is empty because the default message view is removed right after.
        final Snackbar snackbar = Snackbar.make(mParentView, "", mDuration);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Clearing the stock children leaves an empty container, so the inflated view added at the
        // end is the only content.
        snackbarLayout.removeAllViews();

        // The container gets a rounded background, while the inflated view below carries the
        // type-specific background.
        Drawable backgroundDrawable = mContext.getDrawable(R.drawable.round_edge_4dp);
        snackbarLayout.setBackground(backgroundDrawable);

        snackbarLayout.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

        // Inflated with no parent, so the root's XML layout params are not applied, and addView
        // later gives it the container's default params.
        View customSnackbarView = inflater.inflate(mContext.getResources().getLayout(R.layout.custom_snackbar_view), null);
        customSnackbarView.setBackground(mContext.getResources().getDrawable(mBackgroundDrawableResId));

        if (mBackgroundColorResId != null) {
            // mutate() gives this view its own drawable state, so setting the color does not
            // change other users of the same drawable resource.
            GradientDrawable backgroundDrawbleIcon = (GradientDrawable) customSnackbarView.getBackground().mutate();
            backgroundDrawbleIcon.setColor(mContext.getResources().getColor(mBackgroundColorResId));
        }

        final TextView line2MessageTextView = (TextView) customSnackbarView.findViewById(R.id.custom_snackbar_message_line_2);
        final TextView messageTextView = (TextView) customSnackbarView.findViewById(R.id.custom_snackbar_message);

        messageTextView.setText(mMessageText);
        messageTextView.setTextColor(mParentView.getResources().getColor(mMessageTextColorResId));

        // END ellipsis is the default and is replaced below when setEllipseTruncateAt was called.
        // It only shows when a line limit cuts the text.
        messageTextView.setEllipsize(TextUtils.TruncateAt.END);

        if(mMessageTruncation != null) {
            messageTextView.setEllipsize(mMessageTruncation);
        }

        if (mMaxMessageLines != null) {
            messageTextView.setMaxLines(mMaxMessageLines);
        }

        // Each second-line option is applied only when set, so an unset value keeps what the
        // layout defines, including its visibility.
        if (mLine2MessageTruncation != null) {
            line2MessageTextView.setEllipsize(mLine2MessageTruncation);
        }

        if (mLine2MaxMessageLines != null) {
            line2MessageTextView.setMaxLines(mLine2MaxMessageLines);
        }

        if(mLine2Visibility != null) {
            line2MessageTextView.setVisibility(mLine2Visibility);
        }

        if (mLine2MessageText != null) {
            line2MessageTextView.setText(mLine2MessageText);
        }

        AppCompatImageView snackbarIcon = (AppCompatImageView) customSnackbarView.findViewById(R.id.custom_snackbar_icon);

        if (mHasIcon) {
            // The icon is tinted with the resolved icon color through a color filter. Without an
            // icon the view is set to GONE, so it takes no space instead of leaving a blank.
            snackbarIcon.setImageResource(mIconResId);
            snackbarIcon.setColorFilter(mContext.getResources().getColor(mIconTintColor));
        } else {
            snackbarIcon.setVisibility(View.GONE);
        }

        AppCompatImageView snackbarCloseButton = (AppCompatImageView) customSnackbarView.findViewById(R.id.custom_snackbar_close_button);

        if (mHasCancelButton) {
            // The listener captures the final snackbar, so the close button dismisses the same
            // instance it sits in.
            snackbarCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
        } else {
            snackbarCloseButton.setVisibility(View.GONE);
        }

        // Index 0 places the custom view first among the container's children.
        snackbarLayout.addView(customSnackbarView, 0);
        return snackbar;
    }

}
