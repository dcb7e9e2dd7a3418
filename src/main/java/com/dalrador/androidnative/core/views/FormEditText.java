package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.enums.FormEditTextSelectorTypes;
import com.dalrador.androidnative.core.interfaces.FormEditTextSelectorListener;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.viewmodels.FormEditTextViewModel;

/**
 * Custom View class wrapping an Edit Text that shows its hint text
 * only while there is no user input and displays state dependent
 * styling (error icon, background, hint color, required indicator).
 * Offers the possibility to handle view as selector where the input
 * is disabled and clicks are forwarded to a selector listener.
 */
public class FormEditText extends FrameLayout {

    private RelativeLayout mBackgroundView;
    private AppCompatImageView mErrorIcon;
    private AppCompatImageView mSelectorIcon;
    private TextView mRequiredTextIndicator;
    private EditText mEditText;

    private boolean mIsRequired = false;
    private boolean mShowRequiredIndicator = false;
    private boolean mIsSelectorField = false;
    private boolean mOpenKeyboardOnClick = true;
    private String mHintText;
    private int mInputType = -1;

    private FormEditTextSelectorListener mListener;
    private FormEditTextSelectorTypes mSelectorType;

    private FormEditTextViewModel mViewModel;
    private SimpleTextWatcher mSimpleTextWatcherListener;

    /**
     * Created from code there are no XML attributes, so the field defaults stand: not required, no
     * indicator, keyboard opens on click, no hint, and mInputType keeps the -1 "absent"
     * marker.
     */
    public FormEditText(Context context) {
        super(context);
        this.initView();
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttrs ends by calling initView, so the layout is inflated exactly once on every
        // constructor path.
        this.initAttrs(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttrs(attrs);
    }

    /**
     * Read custom view attributes out of XML.
     * @param attrs the attribute set
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FormEditText);
        // Without a typed array no attribute can be read, so the view is built with the field
        // defaults.
        if (a == null) {
            initView();
            return;
        }
        try {
            this.mIsRequired = a.getBoolean(R.styleable.FormEditText_isRequired, false);
            // The indicator attribute defaults to true only for required fields; a field that is
            // not required never shows the indicator, whatever the XML says.
            if (this.mIsRequired) {
                this.mShowRequiredIndicator = a.getBoolean(R.styleable.FormEditText_showRequiredIndicator, true);
            } else {
                this.mShowRequiredIndicator = false;
            }
            this.mOpenKeyboardOnClick = a.getBoolean(R.styleable.FormEditText_openKeyboardOnClick, true);
            this.mIsSelectorField = a.getBoolean(R.styleable.FormEditText_isSelectorField, false);
            this.mHintText = a.getString(R.styleable.FormEditText_hint);
            // -1 marks "inputType not set in XML" so the layout's own input type is kept.
            this.mInputType = a.getInteger(R.styleable.FormEditText_android_inputType, -1);
        } finally {
            // Recycled in finally so the typed array is returned even if reading an attribute
            // throws.
            a.recycle();
        }

        // init views with values
        this.initView();
    }

    /**
     * Initialize and prepare the view components for later usage.
     */
    private void initView() {
        inflate(getContext(), R.layout.form_edit_text, this);

        // initialize views
        this.mBackgroundView = this.findViewById(R.id.form_edit_text_background_view);
        // The whole background is the touch target. In selector mode the click goes to the
        // listener with the current selector type, which is null until setSelectorType is called.
        // Otherwise the click focuses the text field.
        this.mBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSelectorField) {
                    if (mListener != null) {
                        mListener.onSelectorClicked(mSelectorType);
                    }
                } else {
                    if (mOpenKeyboardOnClick) {
                        // only open keyboard on click if enabled
                        InputMethodManager imm =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            // Asks the input method to show the keyboard even though the focus
                            // change was not caused by a tap on the text field.
                            mEditText.requestFocus();
                            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                        }
                    }

                    mEditText.requestFocus();
                    // Puts the caret after any existing text so typing appends rather than inserts
                    // at the start.
                    mEditText.setSelection(mEditText.getText().length());
                }
            }
        });
        this.mErrorIcon = this.findViewById(R.id.form_edit_text_error_icon);
        this.mRequiredTextIndicator = this.findViewById(R.id.form_edit_text_required_indicator);
        this.mEditText = this.findViewById(R.id.form_edit_text_edit_text);
        if (this.mHintText != null) {
            this.mEditText.setHint(mHintText);
        }
        if (this.mInputType != -1) {
            this.mEditText.setInputType(this.mInputType);
        }
        // This watcher uses mViewModel, which is only assigned further down in this method. It
        // works because no text change happens before the view model exists.
        this.mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // forward data to ViewModel
                mViewModel.setData(s.toString());

                // The hint is cleared while there is input and restored from mHintText when the
                // field is emptied. A null mHintText leaves no hint.
                if (s.length() > 0) {
                    // hide hint text to display no double text
                    mEditText.setHint("");
                } else {
                    // show original hint text
                    mEditText.setHint(mHintText);
                }

                // check if external listener has been initiated as well
                if (mSimpleTextWatcherListener != null) {
                    // The external watcher is read on every change, so one set after construction
                    // still takes effect. Only its onTextChanged is called here.
                    mSimpleTextWatcherListener.onTextChanged(s, start, before, count);
                }
            }
        });
        if (this.mSimpleTextWatcherListener != null) {
            // textwatcher has already been initialized
            this.mEditText.addTextChangedListener(this.mSimpleTextWatcherListener);
        }
        this.mSelectorIcon = this.findViewById(R.id.form_edit_text_selector_icon);

        // In selector mode the EditText cannot take focus or input, so the keyboard never opens
        // for it and clicks are handled by the background view.
        if (this.mIsSelectorField) {
            // disable the default edit text functionality if selector functionality enabled
            this.mEditText.setFocusable(false);
            this.mEditText.setEnabled(false);
        } else {
            this.mEditText.setFocusable(true);
            this.mEditText.setEnabled(true);
        }

        // initialize the view model for usage
        this.mViewModel = new FormEditTextViewModel();
        // Observers are attached only when an AppCompatActivity is found. Without one, state
        // changes in the view model never reach the icons, background, hint color or indicator.
        // The view model is referenced only by this view, so the observers are collected together
        // with the view instead of being held until the activity is destroyed.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(this.getContext());
        if (activity != null) {
            // add view model listener
            this.mViewModel.getErrorIconVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    // show or hide error icon based on validation
                    mErrorIcon.setVisibility(visibility);
                }
            });
            this.mViewModel.getSelectorIconVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    // show or hide selector icon based on flag
                    mSelectorIcon.setVisibility(visibility);
                }
            });
            this.mViewModel.getBackgroundDrawable().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer drawableId) {
                    // change background view drawable based on state
                    mBackgroundView.setBackground(getResources().getDrawable(drawableId));
                }
            });
            this.mViewModel.getHintTextColor().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer colorId) {
                    // change the color of the hint text based on current state
                    mEditText.setHintTextColor(getResources().getColor(colorId));
                }
            });
            this.mViewModel.getSelectorIconColor().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer colorId) {
                    // set new icon color to selector icon
                    mSelectorIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(colorId), PorterDuff.Mode.SRC_IN));
                }
            });
            this.mViewModel.getRequiredTextVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    // show or hide required text indicator based on settings
                    mRequiredTextIndicator.setVisibility(visibility);
                }
            });
        }

        // init view model
        this.mViewModel.init(this.mIsRequired, this.mShowRequiredIndicator, this.mIsSelectorField);
    }

    /**
     * Returns the current user input.
     * @return the text entered by the user
     */
    public String getText() {
        // Returns the view model's copy, which the internal watcher updates on every text change.
        return this.mViewModel.getText();
    }

    /**
     * Sets the input of the edit text view to the given text.
     * @param text the text to set
     */
    public void setText(String text) {
        // Goes through the EditText, so the internal watcher also updates the view model and the
        // hint.
        this.mEditText.setText(text);
    }

    /**
     * Checks if the user input is valid based on view settings.
     * @return true if valid, otherwise false
     */
    public boolean isValid() {
        return this.mViewModel.validate();
    }

    /**
     * Sets the current input of the field as valid / invalid.
     * @param valid if true mark field as valid, otherwise as invalid
     */
    public void setValid(boolean valid) {
        this.mViewModel.setValid(valid);
    }

    /**
     * Set a external text watcher to the internally used EditText field.
     * @param simpleTextWatcher the external text watcher
     * @return self instance for builder pattern
     */
    public FormEditText setEditTextSimpleTextWatcher(SimpleTextWatcher simpleTextWatcher) {
        // Receives only onTextChanged calls, forwarded by the internal watcher. beforeTextChanged
        // and afterTextChanged are not passed on.
        this.mSimpleTextWatcherListener = simpleTextWatcher;
        return this;
    }

    /**
     * Returns the internally initiated EditText field.
     * @return the EditText field
     */
    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Set a listener to listen for selection field events.
     * @param listener the instantiated listener object
     */
    public void setSelectorListener(FormEditTextSelectorListener listener) {
        this.mListener = listener;
    }

    /**
     * Set the type of selection field to invoke a specific action.
     * @param selectorType the type of selector field
     */
    public void setSelectorType(FormEditTextSelectorTypes selectorType) {
        // This value is passed unchanged to the listener on each selector click.
        this.mSelectorType = selectorType;
    }
}
