/*
 * Implements a two-state button on a FrameLayout that switches its text, text color, weight, size
 * and margins, its background fill, stroke and corner radius between an initial set and a toggled
 * set of values. The constructors read styled attributes, inflate the layout and start in the
 * initial state. Each click on the inner frame flips the state only if a listener for the current
 * state is set, then notifies that listener and ignores input for a delay. The background styling
 * edits the first child GradientDrawable of the outer frame's background container, and failures
 * there are reported through RavenUtils and otherwise skipped. The public setters for state values
 * only store them, so they show at the next setInitialState or setToggledState call.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.DeviceUtils;
import com.dalrador.androidnative.core.util.RavenUtils;

/**
 * Both states share the same view references, and mInInitialState records which value set was last
 * applied.
 */
public class CustomQueryTextButton extends FrameLayout {
    private static final String TAG = "com.dalrador.androidnative.core.views.CustomQueryTextButton";

    private FrameLayout mOuterFrameLayout;
    private TextView mTextView;

    /**
     * Read by the click handler to decide which listener to call and which state to switch to, and
     * updated only by setInitialState and setToggledState.
     */
    private boolean mInInitialState = true;
    /**
     * Set true by ignoreInput and reset on the main looper after the delay, and while true every
     * click returns at once.
     */
    private boolean mIgnoreInput = false;

    private String mInitialText;
    private int mInitialTextColor;
    private int mInitialBackgroundColor;
    private int mInitialBackgroundButtonStrokeColor;
    private int mInitialBackgroundButtonStrokeWidth;
    private InitialStateClickedListener mInitialStateClickedListener;
    private int mInitialTextSize;
    private int mInitialTextWidthMargin;
    private boolean mInitialTextIsBold = false;

    private String mToggledText;
    private int mToggledTextColor;
    private int mToggledBackgroundColor;
    private int mToggledBackgroundButtonStrokeColor;
    private int mToggledBackgroundButtonStrokeWidth;
    private ToggledStateClickedListener mToggledStateClickedListener;
    private int mToggledTextSize;
    private int mToggledTextWidthMargin;
    private boolean mToggledTextIsBold = false;

    /**
     * Read from the delayLengthMS attribute with a default of 750, so after a click any further
     * click is dropped for 750 ms unless the attribute says otherwise.
     */
    private int mDelayLengthMilliSeconds;
    /**
     * Shared by both states and reapplied on every state switch.
     */
    private int mRoundedCornerRadius;

    /**
     * Each constructor calls initViews after super so that inflation can attach children to this
     * already built FrameLayout.
     */
    public CustomQueryTextButton(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public CustomQueryTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public CustomQueryTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr);
    }

    private void obtainAttributeValues(Context context, AttributeSet attrs, int defStyleAttr) {
        // The TypedArray is pooled by the framework, which is why the finally block below recycles
        // it even when a read throws.
        TypedArray obtainStyledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomQueryTextButton);

        if (obtainStyledAttrs != null) {
            try {

                mInitialText = obtainStyledAttrs.getString(R.styleable.CustomQueryTextButton_initialText);
                // Defaults come from the black_250 and black_800 colors, while both background
                // colors default to 0, which is fully transparent as an ARGB int.
                mInitialTextColor = obtainStyledAttrs.getColor(R.styleable.CustomQueryTextButton_initialTextColor, getContext().getResources().getColor(R.color.black_250));
                mInitialBackgroundColor = obtainStyledAttrs.getColor(R.styleable.CustomQueryTextButton_initialBackgroundColor, 0);
                mInitialBackgroundButtonStrokeColor = obtainStyledAttrs.getColor(R.styleable.CustomQueryTextButton_initialBackgroundButtonStrokeColor,
                        getContext().getResources().getColor(R.color.black_800));
                // getLayoutDimension gives the size in pixels and also accepts match_parent and
                // wrap_content as their negative constants, and these values are later passed on
                // as pixels with no further scaling.
                mInitialBackgroundButtonStrokeWidth = obtainStyledAttrs.getLayoutDimension(R.styleable.CustomQueryTextButton_initialBackgroundButtonStrokeWidth, 0);
                // The default comes from DeviceUtils.convertSpToPx for 14f and is later applied
                // with COMPLEX_UNIT_PX, so it must already be in pixels.
                mInitialTextSize = obtainStyledAttrs.getLayoutDimension(R.styleable.CustomQueryTextButton_initialTextSize, DeviceUtils.convertSpToPx(14f, context));
                mInitialTextWidthMargin = obtainStyledAttrs.getLayoutDimension(R.styleable.CustomQueryTextButton_initialTextWidthMargin, 0);

                mToggledText = obtainStyledAttrs.getString(R.styleable.CustomQueryTextButton_toggledText);
                mToggledTextColor = obtainStyledAttrs.getColor(R.styleable.CustomQueryTextButton_toggledTextColor, getContext().getResources().getColor(R.color.black_800));
                mToggledBackgroundColor = obtainStyledAttrs.getColor(R.styleable.CustomQueryTextButton_toggledBackgroundColor, 0);
                mToggledBackgroundButtonStrokeColor = obtainStyledAttrs.getColor(R.styleable.CustomQueryTextButton_toggledBackgroundButtonStrokeColor,
                        getContext().getResources().getColor(R.color.black_800));
                mToggledBackgroundButtonStrokeWidth = obtainStyledAttrs.getLayoutDimension(R.styleable.CustomQueryTextButton_toggledBackgroundButtonStrokeWidth, 0);
                mToggledTextSize = obtainStyledAttrs.getLayoutDimension(R.styleable.CustomQueryTextButton_toggledTextSize, DeviceUtils.convertSpToPx(14f, context));
                mToggledTextWidthMargin = obtainStyledAttrs.getLayoutDimension(R.styleable.CustomQueryTextButton_toggledTextWidthMargin, 0);

                mDelayLengthMilliSeconds = obtainStyledAttrs.getInt(R.styleable.CustomQueryTextButton_delayLengthMS, 750);
                mRoundedCornerRadius = obtainStyledAttrs.getLayoutDimension(R.styleable.CustomQueryTextButton_roundedCornerRadius, 0);
                // Without the attributes, the initial text is bold and the toggled text is not.
                mInitialTextIsBold = obtainStyledAttrs.getBoolean(R.styleable.CustomQueryTextButton_initialTextSizeIsBold, true);
                mToggledTextIsBold = obtainStyledAttrs.getBoolean(R.styleable.CustomQueryTextButton_toggledTextSizeIsBold, false);

            } finally {
                obtainStyledAttrs.recycle();
            }
        }
    }

    /**
     * The order matters: the attributes must be read before setInitialState uses them, and the
     * views must be found before the listener and setInitialState reach mTextView.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        obtainAttributeValues(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.custom_query_text_button, this);

        // get references
        mOuterFrameLayout = findViewById(R.id.custom_query_text_button_outer_frame_layout);
        FrameLayout innerFrameLayout = findViewById(R.id.custom_query_text_button_inner_frame_layout);
        mTextView = findViewById(R.id.custom_query_text_button_app_compat_text_view);

        // Clicks are taken on the inner frame, not on this view, so a listener set on the outer
        // view does not drive the toggle.
        innerFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIgnoreInput)
                    return;

                // The state is switched before the listener runs, so the listener already sees the
                // new text and colors. When no listener is set for the current state nothing
                // switches, but input is still ignored for the delay.
                if (mInInitialState) {
                    if (mInitialStateClickedListener != null) {
                        setToggledState();
                        mInitialStateClickedListener.OnInitialStateClicked();
                    }

                } else {
                    if (mToggledStateClickedListener != null) {
                        setInitialState();
                        mToggledStateClickedListener.OnToggledStateClicked();
                    }
                }

                // Applied after either branch, so even a click that changed nothing blocks the
                // next click.
                ignoreInput(mDelayLengthMilliSeconds);
            }
        });

        setInitialState();
    }

    /**
     * Each call posts its own delayed reset on a new main-looper Handler, and none of these posts
     * is cancelled. Because clicks are dropped while the flag is set, a second click cannot post
     * an overlapping reset.
     */
    private void ignoreInput(int delayLengthMilliSeconds) {
        mIgnoreInput = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIgnoreInput = false;
            }
        }, delayLengthMilliSeconds);
    }

    // set to initial state
    public void setInitialState() {
        // Applies the stored initial values: fill, stroke and corner radius on the outer frame's
        // drawable, and text, color, weight, size and margins on the text view.
        Log.d(TAG, "setInitialState: ");
        mInInitialState = true;
        setButtonBackgroundColor(mInitialBackgroundColor);
        setButtonStroke(mInitialBackgroundButtonStrokeWidth, mInitialBackgroundButtonStrokeColor);
        mTextView.setText(mInitialText);
        mTextView.setTextColor(mInitialTextColor);
        if(mInitialTextIsBold) {
            mTextView.setTypeface(mTextView.getTypeface(), Typeface.BOLD);
        } else {
            // The non-bold branch keeps the current typeface family and only drops the style
            // through Typeface.create.
            mTextView.setTypeface(Typeface.create(mTextView.getTypeface(), Typeface.NORMAL));
        }
        setCornerRadius(mRoundedCornerRadius);

        // A size of 0 is skipped, so the text keeps whatever size the last state set. For example,
        // after a toggled size of 40 px and an initial size of 0, the initial text stays at 40 px.
        if (mInitialTextSize != 0) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInitialTextSize);
        }

        // The margins are changed on the existing MarginLayoutParams object and apply to start and
        // end only. A value of 0 leaves the margins from the previous state in place, so with
        // initial 0 and toggled 16, both states end up with 16 after one toggle.
        if (mInitialTextWidthMargin != 0) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
            mlp.setMarginStart(mInitialTextWidthMargin);
            mlp.setMarginEnd(mInitialTextWidthMargin);
        }
    }

    // set to toggled state
    public void setToggledState() {
        Log.d(TAG, "setToggledState: ");
        mInInitialState = false;
        setButtonBackgroundColor(mToggledBackgroundColor);
        setButtonStroke(mToggledBackgroundButtonStrokeWidth, mToggledBackgroundButtonStrokeColor);
        mTextView.setText(mToggledText);
        mTextView.setTextColor(mToggledTextColor);
        if(mToggledTextIsBold) {
            mTextView.setTypeface(mTextView.getTypeface(), Typeface.BOLD);
        } else {
            // Passing null here falls back to the default family in normal style, unlike
            // setInitialState, which keeps the current family.
            mTextView.setTypeface(null, Typeface.NORMAL);
        }

        if (mToggledTextSize != 0) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToggledTextSize);
        }

        if (mToggledTextWidthMargin != 0) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
            mlp.setMarginStart(mToggledTextWidthMargin);
            mlp.setMarginEnd(mToggledTextWidthMargin);
        }

        setCornerRadius(mRoundedCornerRadius);
    }

    /**
     * Changes only the drawable and not the stored fields, so the next state switch overwrites the
     * color passed here.
     */
    public void setButtonBackgroundColor(int initialBackgroundColor) {
        setButtonBackgroundColor(mOuterFrameLayout, initialBackgroundColor);
    }

    /**
     * The width is treated as pixels and applied as is.
     */
    public void setButtonStroke(int initialBackgroundButtonStrokeWidth, int initialBackgroundButtonStrokeColor) {
        setButtonStroke(mOuterFrameLayout, initialBackgroundButtonStrokeWidth, initialBackgroundButtonStrokeColor);
    }

    /**
     * The radius is treated as pixels and applied as is.
     */
    public void setCornerRadius(int roundedCornerRadius) {
        setCornerRadius(mOuterFrameLayout, roundedCornerRadius);
    }

    /**
     * When no GradientDrawable is found this does nothing, and any exception is reported rather
     * than thrown, so a missing or differently shaped background never crashes the view.
     */
    private void setButtonBackgroundColor(FrameLayout buttonLayout, int initialBackgroundColor) {
        try {
            GradientDrawable d = getButtonGradientDrawable(buttonLayout);

            if (d != null) {
                d.setColor(initialBackgroundColor);
            }
        } catch (Exception e) {
            RavenUtils.reportError(new Exception(TAG + "setButtonBackgroundColor: exception " + e.getMessage()), null);
        }
    }

    /**
     * The radius goes straight into GradientDrawable.setCornerRadius, so a value of 0 gives square
     * corners.
     */
    private void setCornerRadius(FrameLayout buttonLayout, int cornerRadius) {
        try {
            GradientDrawable d = getButtonGradientDrawable(buttonLayout);

            if (d != null) {
                d.setCornerRadius(cornerRadius);
            }
        } catch (Exception e) {
            RavenUtils.reportError(new Exception(TAG + "setCornerRadius: exception " + e.getMessage()), null);
        }
    }

    /**
     * A width of 0 passed to setStroke draws no visible stroke, and 0 is the default width for
     * both states.
     */
    private void setButtonStroke(FrameLayout buttonLayout, int initialBackgroundButtonStroke, int initialBackgroundButtonStrokeColor) {
        try {
            GradientDrawable d = getButtonGradientDrawable(buttonLayout);

            if (d != null) {
                d.setStroke(initialBackgroundButtonStroke, initialBackgroundButtonStrokeColor);
            }
        } catch (Exception e) {
            RavenUtils.reportError(new Exception(TAG + "setButtonStroke: exception " + e.getMessage()), null);
        }
    }

    /**
     * Returns null when the frame, its background or that background's constant state is missing.
     * Otherwise it casts the constant state to DrawableContainerState and takes child 0, so the
     * background must be a container such as a state list whose first item is a shape. Any other
     * shape throws in the cast or index and is reported, and then null is returned.
     */
    private GradientDrawable getButtonGradientDrawable(FrameLayout buttonLayout) {
        try {
            if (buttonLayout == null || buttonLayout.getBackground() == null || buttonLayout.getBackground().getConstantState() == null) {
                return null;
            }

            final Drawable drawable = ((DrawableContainer.DrawableContainerState) buttonLayout.getBackground().getConstantState()).getChildren()[0];

            if (drawable instanceof GradientDrawable) {
                // mutate() is called before the GradientDrawable is returned, so the caller's
                // color, stroke and radius changes apply to a mutated drawable rather than to
                // state shared from the resource.
                drawable.mutate();

                return (GradientDrawable) drawable;
            }
        } catch (Exception e) {
            RavenUtils.reportError(new Exception(TAG + "getButtonGradientDrawable: exception " + e.getMessage()), null);
        }

        return null;
    }

    public String getInitialText() {
        return mInitialText;
    }

    /**
     * Like the setters below, this only stores the value and does not repaint, so call
     * setInitialState or setToggledState to show it.
     */
    public void setInitialText(String initialText) {
        this.mInitialText = initialText;
    }

    public int getInitialTextColor() {
        return mInitialTextColor;
    }

    public void setInitialTextColor(int initialTextColor) {
        this.mInitialTextColor = initialTextColor;
    }

    public int getInitialBackgroundColor() {
        return mInitialBackgroundColor;
    }

    public void setInitialBackgroundColor(int initialBackgroundColor) {
        this.mInitialBackgroundColor = initialBackgroundColor;
    }

    public int getInitialBackgroundButtonStrokeColor() {
        return mInitialBackgroundButtonStrokeColor;
    }

    public void setInitialBackgroundButtonStrokeColor(int initialBackgroundButtonStrokeColor) {
        this.mInitialBackgroundButtonStrokeColor = initialBackgroundButtonStrokeColor;
    }

    public int getInitialBackgroundButtonStrokeWidth() {
        return mInitialBackgroundButtonStrokeWidth;
    }

    public void setInitialBackgroundButtonStrokeWidth(int initialBackgroundButtonStrokeWidth) {
        this.mInitialBackgroundButtonStrokeWidth = initialBackgroundButtonStrokeWidth;
    }

    public String getToggledText() {
        return mToggledText;
    }

    public void setToggledText(String toggledText) {
        this.mToggledText = toggledText;
    }

    public int getToggledTextColor() {
        return mToggledTextColor;
    }

    public void setToggledTextColor(int toggledTextColor) {
        this.mToggledTextColor = toggledTextColor;
    }

    public int getToggledBackgroundColor() {
        return mToggledBackgroundColor;
    }

    public void setToggledBackgroundColor(int toggledBackgroundColor) {
        this.mToggledBackgroundColor = toggledBackgroundColor;
    }

    public int getToggledBackgroundButtonStrokeWidth() {
        return mToggledBackgroundButtonStrokeWidth;
    }

    public void setToggledBackgroundButtonStrokeWidth(int toggledBackgroundButtonStrokeWidth) {
        this.mToggledBackgroundButtonStrokeWidth = toggledBackgroundButtonStrokeWidth;
    }

    public int getToggledBackgroundButtonStrokeColor() {
        return mToggledBackgroundButtonStrokeColor;
    }

    public void setToggledBackgroundButtonStrokeColor(int toggledBackgroundButtonStrokeColor) {
        this.mToggledBackgroundButtonStrokeColor = toggledBackgroundButtonStrokeColor;
    }

    /**
     * A null listener is allowed, but it turns off switching from this state, because the click
     * handler switches only when the matching listener is set.
     */
    public void setOnInitialStateClickedListener(InitialStateClickedListener onInitialStateClickedListener) {
        this.mInitialStateClickedListener = onInitialStateClickedListener;
    }

    public void setOnToggledStateClickedListener(ToggledStateClickedListener toggledStateClickedListener) {
        this.mToggledStateClickedListener = toggledStateClickedListener;
    }

    /**
     * Called after the view has already switched to the toggled state.
     */
    public interface InitialStateClickedListener {
        void OnInitialStateClicked();
    }

    /**
     * Called after the view has already switched back to the initial state.
     */
    public interface ToggledStateClickedListener {
        void OnToggledStateClicked();
    }
}
