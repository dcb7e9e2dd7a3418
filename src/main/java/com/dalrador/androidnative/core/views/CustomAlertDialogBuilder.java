/*
 * Builds an AppCompat alert dialog whose content is a custom inflated layout with a title, a
 * message, a confirm button and a cancel button. The chained setters only record text, colour
 * resource IDs, stroke widths, line limits, callbacks and cancel flags in fields. No view is
 * touched until create() runs. create() asks the base builder for a dialog and inflates the
 * layout. It then applies each recorded value, wires the button clicks and a dismiss listener to
 * the callbacks, and sets the window dim and cancel behaviour last. A text left null or a colour
 * left at 0 keeps whatever the layout defines, and drawing failures are reported through
 * RavenUtils instead of being thrown.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.RavenUtils;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Prefixed to the messages of errors this builder reports through RavenUtils.reportError.
     */
    private static final String TAG = "com.dalrador.androidnative.core.views.CustomAlertDialogBuilder";

    // default to 25% dim
    private float mBackgroundDimAmount = 0.25f;
    private boolean mIsNegativeConfirm = false;
    /**
     * When false, create() hides the cancel button's outer frame. If a cancel callback is set, the
     * dismiss listener still runs it on back press or outside touch.
     */
    private boolean mHasCancelButton = true;
    /**
     * Held here instead of being passed to the base builder. It is set on the created dialog at
     * the end of create(), together with mCanceledOnTouchOutside.
     */
    private boolean mIsCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    /**
     * By default the cancel label is upper-cased and the confirm label keeps its case. Both flags
     * are applied with setAllCaps in create().
     */
    private boolean mCancelButtonTextAllCaps = true;
    private boolean mConfirmButtonTextAllCaps = false;

    /**
     * Read once in create() to choose which click listener the confirm button gets.
     */
    private ConfirmCallback mConfirmCallback = null;

    private CancelCallback mCancelCallback = null;

    /**
     * CharSequence rather than String, so text read from a string resource with getText keeps its
     * styling spans. Null leaves the layout's own text.
     */
    private CharSequence mTitleText = null;
    private CharSequence mMessageText = null;
    private CharSequence mCancelButtonText = null;
    private CharSequence mConfirmButtonText = null;

    /**
     * The colour resource IDs below use 0 to mean "not set", and create() skips any that are 0.
     * Stroke widths are in dp.
     */
    private int mConfirmButtonBackgroundColorResId = 0;
    private int mConfirmButtonTextColorResId = 0;
    private int mConfirmButtonStrokeColorResId = 0;
    private int mConfirmButtonStrokeWidth = 0;
    private int mCancelButtonBackgroundColorResId = 0;
    private int mCancelButtonTextColorResId = 0;
    private int mCancelButtonStrokeColorResId = 0;
    private int mCancelButtonStrokeWidth = 0;
    /**
     * Passed to setMinLines and setMaxLines in create(). With the defaults, a one-line message
     * still takes two lines of height and longer text stops at six lines.
     */
    private int mMessageTextViewMinLines = 2;
    private int mMessageTextViewMaxLines = 6;
    private int mMessageTextColorResId = 0;
    private int mTitleTextColorResId = 0;

    /**
     * Chooses a preset background colour for the confirm button through setConfirmButtonType.
     */
    public enum ButtonTypes {
        POSITIVE_CONFIRM,
        NEGATIVE_CONFIRM
    }

    /**
     * Holds the colour resource used for POSITIVE_CONFIRM. setConfirmButtonType makes a fresh
     * instance on each call and reads only this field.
     */
    private static class PositiveConfirmProperties {
        public int mBackgroundColor = R.color.green_500;

        public PositiveConfirmProperties() {

        }
    }

    /**
     * Same role as PositiveConfirmProperties, for NEGATIVE_CONFIRM.
     */
    private static class NegativeConfirmProperties {
        public int mBackgroundColor = R.color.red_500;

        public NegativeConfirmProperties() {

        }
    }

    public CustomAlertDialogBuilder(Context context) {
        super(context);
    }

    public CustomAlertDialogBuilder(Context context, int themeId) {
        super(context, themeId);
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Scales dp by densityDpi / 160, the baseline density. At 480 dpi, 2 dp becomes 2 × 3 = 6 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 6 px becomes 6 / 3 = 2 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Recolours the default-state drawable of the frame's background. If getButtonGradientDrawable
     * finds none, nothing changes. Any failure, such as an unknown colour resource, is reported
     * rather than thrown.
     */
    private void setButtonBackgroundColor(FrameLayout buttonFrameLayout, int colorLuid){
        try {

            GradientDrawable backgroundView = getButtonGradientDrawable(buttonFrameLayout);

            if (backgroundView != null) {
                backgroundView.setColor(ContextCompat.getColor(getContext(), colorLuid));
            }
        } catch (Exception e) {
            RavenUtils.reportError(new Exception(TAG + "setButtonBackgroundColor: exception " + e.getMessage()), null);
        }
    }

    /**
     * Adds a stroke to the same drawable that setButtonBackgroundColor recolours. The dp width is
     * converted and then truncated to whole pixels: 1 dp at 420 dpi gives 2.625, so the stroke is
     * 2 px.
     */
    private void setButtonStroke(FrameLayout buttonFrameLayout, int strokeWidthDp, int colorLuid) {
        try {

            GradientDrawable backgroundView = getButtonGradientDrawable(buttonFrameLayout);

            if (backgroundView != null) {
                backgroundView.setStroke((int) CustomAlertDialogBuilder.convertDpToPixel((float) strokeWidthDp, getContext()), ContextCompat.getColor(getContext(), colorLuid));
            }

        } catch (Exception e) {
            RavenUtils.reportError(new Exception(TAG + "setButtonStroke: exception " + e.getMessage()), null);
        }
    }

    /**
     * Expects the frame's background to be a DrawableContainer, such as a selector, and returns
     * its first child if that child is a GradientDrawable. Any other background type makes the
     * cast throw, which is reported and gives null. A null frame, background or constant state
     * also gives null. Only the first child is returned, so for a selector the other state items
     * keep their original look.
     */
    private GradientDrawable getButtonGradientDrawable(FrameLayout buttonFrameLayout) {
        try {
            if (buttonFrameLayout != null
                    && buttonFrameLayout.getBackground() != null
                    && buttonFrameLayout.getBackground().getConstantState() != null) {

                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) buttonFrameLayout.getBackground().getConstantState();

                final Drawable drawableDefault = drawableContainerState.getChildren()[0];

                if (drawableDefault instanceof GradientDrawable) {

                    // Mutated before the caller edits it, following the Drawable rule for changing
                    // a drawable whose state may be shared with others loaded from the same
                    // resource.
                    drawableDefault.mutate();

                    return (GradientDrawable) drawableDefault;
                }
            }
        } catch (Exception e) {
            RavenUtils.reportError(new Exception(TAG + "getButtonGradientDrawable: exception " + e.getMessage()), null);
        }

        return null;
    }

    /**
     * Does not call the base builder's setCancelable. The flag is only stored here and is set on
     * the dialog near the end of create().
     */
    @Override
    public CustomAlertDialogBuilder setCancelable(boolean cancelable) {
        this.mIsCancelable = cancelable;
        return this;
    }

    /**
     * Value passed to Window.setDimAmount, where 0 means no dimming and 1 means fully opaque. It
     * is not range-checked here.
     */
    public CustomAlertDialogBuilder setBackgroundDimAmount(float alpha){
        this.mBackgroundDimAmount = alpha;
        return this;
    }

    public CustomAlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.mCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public CustomAlertDialogBuilder setConfirmCallback(ConfirmCallback confirmCallback) {
        this.mConfirmCallback = confirmCallback;
        return this;
    }

    public CustomAlertDialogBuilder setCancelCallback(CancelCallback cancelCallback) {
        this.mCancelCallback = cancelCallback;
        return this;
    }

    public CustomAlertDialogBuilder setConfirmText(String confirmButtonText) {
        this.mConfirmButtonText = confirmButtonText;
        return this;
    }

    public CustomAlertDialogBuilder setConfirmText(@StringRes int confirmButtonTextResId) {
        mConfirmButtonText = getContext().getText(confirmButtonTextResId);
        return this;
    }

    public CustomAlertDialogBuilder setCancelText(String cancelButtonText) {
        this.mCancelButtonText = cancelButtonText;
        return this;
    }

    public CustomAlertDialogBuilder setCancelText(@StringRes int cancelButtonTextResId) {
        mCancelButtonText = getContext().getText(cancelButtonTextResId);
        return this;
    }

    public CustomAlertDialogBuilder setMessageText(String messageText) {
        this.mMessageText = messageText;
        return this;
    }

    public CustomAlertDialogBuilder setMessageText(@StringRes int messageTextResId) {

        mMessageText = getContext().getText(messageTextResId);
        return this;
    }

    public CustomAlertDialogBuilder setTitleText(String titleText) {
        this.mTitleText = titleText;
        return this;
    }

    public CustomAlertDialogBuilder setTitleText(@StringRes int titleTextResId) {
        mTitleText = getContext().getText(titleTextResId);
        return this;
    }

    /**
     * This and setConfirmButtonType write the same field, so whichever of the two is called last
     * decides the confirm background.
     */
    public CustomAlertDialogBuilder setConfirmButtonBackgroundColor(@ColorRes int colorResId) {
        this.mConfirmButtonBackgroundColorResId = colorResId;
        return this;
    }

    public CustomAlertDialogBuilder setCancelButtonBackgroundColor(@ColorRes int colorResId) {
        this.mCancelButtonBackgroundColorResId = colorResId;
        return this;
    }

    /**
     * create() draws the stroke only if the colour is non-zero. The width is in dp and is
     * converted there.
     */
    public CustomAlertDialogBuilder setConfirmButtonStroke(int strokeWidthDp, @ColorRes int colorResId) {
        this.mConfirmButtonStrokeWidth = strokeWidthDp;
        this.mConfirmButtonStrokeColorResId = colorResId;
        return this;
    }

    public CustomAlertDialogBuilder setCancelButtonStroke(int strokeWidthDp, @ColorRes int colorResId) {
        this.mCancelButtonStrokeWidth = strokeWidthDp;
        this.mCancelButtonStrokeColorResId = colorResId;
        return this;
    }

    public CustomAlertDialogBuilder setConfirmButtonTextColor(@ColorRes int colorResId) {
        this.mConfirmButtonTextColorResId = colorResId;
        return this;
    }

    public CustomAlertDialogBuilder setCancelButtonTextColor(@ColorRes int colorResId) {
        this.mCancelButtonTextColorResId = colorResId;
        return this;
    }

    public CustomAlertDialogBuilder setMessageTextColor(@ColorRes int colorResId) {
        this.mMessageTextColorResId = colorResId;
        return this;
    }

    public CustomAlertDialogBuilder setTitleTextColor(@ColorRes int colorResId) {
        this.mTitleTextColorResId = colorResId;
        return this;
    }

    /**
     * Hides only the cancel button. Back press and outside touch can still close the dialog, as
     * allowed by setCancelable and setCanceledOnTouchOutside.
     */
    public CustomAlertDialogBuilder setCancelButtonShown(boolean hasCancelButton) {
        this.mHasCancelButton = hasCancelButton;
        return this;
    }

    public CustomAlertDialogBuilder setConfirmButtonTextAllCaps(boolean allCaps){
        mConfirmButtonTextAllCaps = allCaps;
        return this;
    }

    public CustomAlertDialogBuilder setCancelButtonTextAllCaps(boolean allCaps){
        mCancelButtonTextAllCaps = allCaps;
        return this;
    }

    public CustomAlertDialogBuilder setMessageMinLines(int minLines) {
        mMessageTextViewMinLines = minLines;
        return this;
    }

    public CustomAlertDialogBuilder setMessageMaxLines(int maxLines) {
        mMessageTextViewMaxLines = maxLines;
        return this;
    }

    /**
     * Maps the type to a preset colour resource and stores it as the confirm background. From
     * there it follows the same path in create() as a colour from setConfirmButtonBackgroundColor.
     */
    public CustomAlertDialogBuilder setConfirmButtonType(ButtonTypes confirmButtonHighlightType) {
        switch (confirmButtonHighlightType) {
            case POSITIVE_CONFIRM:
                PositiveConfirmProperties positiveConfirmProps = new PositiveConfirmProperties();
                mConfirmButtonBackgroundColorResId = positiveConfirmProps.mBackgroundColor;
                break;

            case NEGATIVE_CONFIRM:
                NegativeConfirmProperties negativeConfirmProps = new NegativeConfirmProperties();
                mConfirmButtonBackgroundColorResId = negativeConfirmProps.mBackgroundColor;
                break;
        }

        return this;
    }

    /**
     * Call this after all the setters. Texts, colours and callbacks are read once here, and
     * choices made here, such as whether a confirm callback exists, are not revisited later.
     */
    @Override
    public AlertDialog create() {

        AlertDialog dialog = super.create();
        // Inflated with no parent; the view is attached to the dialog by setView further down.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog_builder, null);

        final FrameLayout confirmButtonFrameLayout = v.findViewById(R.id.custom_alert_dialog_confirm_button_frame_layout);
        final FrameLayout confirmButtonOuterFrameLayout = v.findViewById(R.id.custom_alert_dialog_confirm_button_outer_frame_layout);
        final FrameLayout cancelButtonFrameLayout = v.findViewById(R.id.custom_alert_dialog_cancel_button_frame_layout);
        final FrameLayout cancelButtonOuterFrameLayout = v.findViewById(R.id.custom_alert_dialog_cancel_button_outer_frame_layout);
        final AppCompatTextView confirmButtonTextView = v.findViewById(R.id.custom_alert_dialog_confirm_button_app_compat_text_view);
        final AppCompatTextView cancelButtonTextView = v.findViewById(R.id.custom_alert_dialog_cancel_button_app_compat_text_view);
        final AppCompatTextView messageTextView = v.findViewById(R.id.custom_alert_dialog_message_app_compat_text_view);
        final AppCompatTextView titleTextView = v.findViewById(R.id.custom_alert_dialog_title_app_compat_text_view);

        // If the layout lacks any expected view, the base builder's dialog is returned without the
        // custom view, dim amount or cancel flags.
        if (confirmButtonFrameLayout == null
                || confirmButtonOuterFrameLayout == null
                || cancelButtonFrameLayout == null
                || cancelButtonOuterFrameLayout == null
                || confirmButtonTextView == null
                || cancelButtonTextView == null
                || messageTextView == null
                || titleTextView == null) {
            return dialog;
        }

        // Only non-null texts replace the layout's defaults; the same holds for the three checks
        // below.
        if (mTitleText != null) {
            titleTextView.setText(mTitleText);
        }

        if (mMessageText != null) {
            messageTextView.setText(mMessageText);
        }

        if (mCancelButtonText != null) {
            cancelButtonTextView.setText(mCancelButtonText);
        }

        if (mConfirmButtonText != null) {
            confirmButtonTextView.setText(mConfirmButtonText);
        }

        // The listener is chosen now. If no confirm callback is set at this point, a callback set
        // on the builder after create() is never called, and a confirm click only reports an error
        // and closes the dialog.
        if (mConfirmCallback == null) {
            confirmButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RavenUtils.reportError(new Exception("Confirm selected but no ConfirmCallback available"), null);
                    // Clearing the dismiss listener first keeps a confirm click from also running
                    // the cancel callback's dismiss listener.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
            });
        } else {
            confirmButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mConfirmCallback != null) {
                        mConfirmCallback.onConfirm();
                    }
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
            });
        }

        // With no cancel callback, the cancel button just closes the dialog and no dismiss
        // listener is set, so back press and outside touch close it silently.
        if (mCancelCallback == null) {
            cancelButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
            });
        } else {
            // The cancel callback is wired to both this click and the dismiss listener set below.
            // That listener is set on the dialog itself, and since a Dialog holds only one, it
            // replaces any dismiss listener given to the base builder.
            cancelButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCancelCallback != null) {
                        mCancelCallback.onCancel();
                    }
                    // Cleared before dismiss so the dismiss listener does not call onCancel a
                    // second time.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
            });


            // Treats any other dismissal (back press, touch outside) as a cancel;
            // the buttons clear this listener before dismissing.

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mCancelCallback != null) {
                        mCancelCallback.onCancel();
                    }
                }
            });
        }

        // Background colours and strokes go on the outer frames, while clicks are handled by the
        // inner frames.
        if (mConfirmButtonBackgroundColorResId != 0) {
            setButtonBackgroundColor(confirmButtonOuterFrameLayout, mConfirmButtonBackgroundColorResId);
        }

        if (mCancelButtonBackgroundColorResId != 0) {
            setButtonBackgroundColor(cancelButtonOuterFrameLayout, mCancelButtonBackgroundColorResId);
        }

        if (mConfirmButtonTextColorResId != 0) {
            confirmButtonTextView.setTextColor(ContextCompat.getColor(getContext(), mConfirmButtonTextColorResId));
        }

        if (mCancelButtonTextColorResId != 0) {
            cancelButtonTextView.setTextColor(ContextCompat.getColor(getContext(), mCancelButtonTextColorResId));
        }

        if (mMessageTextColorResId != 0) {
            messageTextView.setTextColor(ContextCompat.getColor(getContext(), mMessageTextColorResId));
        }

        if (mTitleTextColorResId != 0) {
            titleTextView.setTextColor(ContextCompat.getColor(getContext(), mTitleTextColorResId));
        }

        // Caps and line limits are always applied, using the field defaults when not set.
        confirmButtonTextView.setAllCaps(mConfirmButtonTextAllCaps);
        cancelButtonTextView.setAllCaps(mCancelButtonTextAllCaps);
        messageTextView.setMinLines(mMessageTextViewMinLines);
        messageTextView.setMaxLines(mMessageTextViewMaxLines);

        // Whether a stroke is drawn depends on its colour, not its width.
        if(mConfirmButtonStrokeColorResId != 0){
            setButtonStroke(confirmButtonOuterFrameLayout, mConfirmButtonStrokeWidth, mConfirmButtonStrokeColorResId);
        }

        if(mCancelButtonStrokeColorResId != 0){
            setButtonStroke(cancelButtonOuterFrameLayout, mCancelButtonStrokeWidth, mCancelButtonStrokeColorResId);
        }

        // GONE takes the cancel button out of the layout, so it leaves no empty space.
        if(!mHasCancelButton){
            cancelButtonOuterFrameLayout.setVisibility(View.GONE);
        }

        dialog.setView(v);

        // With no window, the dialog is returned with its custom view but without the dim amount
        // and cancel flags.
        if (dialog.getWindow() == null) {
            RavenUtils.reportError(new Exception(TAG + "Dialog.getWindow() was null"), null);
            return dialog;
        }

        dialog.getWindow().setDimAmount(mBackgroundDimAmount);
        // Set on the dialog rather than the builder, because setCancelable on this builder only
        // records the flag.
        dialog.setCancelable(mIsCancelable);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }
}
