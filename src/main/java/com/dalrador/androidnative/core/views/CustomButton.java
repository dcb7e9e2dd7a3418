/*
 * Inflates one of ten button layouts into itself, picked by an integer type from the XML
 * attributes, and shows a label in that layout's text view. The attribute-set constructors read
 * the label, type and text style before inflating. The context-only constructor inflates type 0
 * with no label. setText later replaces the label on whichever text view was found.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;

public class CustomButton extends FrameLayout {
    private String mLabelText;
    /**
     * Layout selector, matched against 0 to 9 in initView. It stays 0 when the attribute is absent
     * or the view is built from code.
     */
    private int mButtonType = 0;
    private TextView mTextView;
    /**
     * Typeface style from android:textStyle, or -1 when the attribute is absent. It stays 0 when
     * the view is built from code, but is then unused because no label is set.
     */
    private int mTextStyle;

    public CustomButton(Context context) {
        super(context);
        initView();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    /**
     * Reads all three attributes before initView, because the type decides which layout is
     * inflated and the label goes into that layout. The TypedArray is recycled in finally so it is
     * released even if a read throws.
     */
    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);

            if (attrsArray != null) {
                try {
                    mLabelText = attrsArray.getString(R.styleable.CustomButton_text);
                    mButtonType = attrsArray.getInt(R.styleable.CustomButton_type, 0);
                    mTextStyle = attrsArray.getInteger(R.styleable.CustomButton_android_textStyle, -1);
                } finally {
                    attrsArray.recycle();
                }
            }
        }

        initView();
    }

    private void initView() {
        // mButtonType values match the "type" attribute of the CustomButton styleable
        switch (mButtonType) {
            case 0: {
                inflate(getContext(), R.layout.small_button_on_dark, this);
                mTextView = findViewById(R.id.small_button_on_dark_text);
            }
            break;

            case 1: {
                inflate(getContext(), R.layout.small_button_on_light, this);
                mTextView = findViewById(R.id.small_button_on_light_text);
            }
            break;

            case 2: {
                inflate(getContext(), R.layout.large_button_on_dark, this);
                mTextView = findViewById(R.id.large_button_on_dark_text);
            }
            break;

            case 3: {
                inflate(getContext(), R.layout.large_button_on_light, this);
                mTextView = findViewById(R.id.large_button_on_light_text);
            }
            break;

            case 4: {
                inflate(getContext(), R.layout.large_light_gray_button, this);
                mTextView = findViewById(R.id.large_light_gray_button_text);
            }
            break;

            case 5: {
                inflate(getContext(), R.layout.large_login_button, this);
                mTextView = findViewById(R.id.large_login_button_text);
            }
            break;

            case 6: {
                inflate(getContext(), R.layout.large_login_register_button, this);
                mTextView = findViewById(R.id.large_login_register_button_text);
            }
            break;

            case 7: {
                inflate(getContext(), R.layout.large_poll_view_see_all_button, this);
                mTextView = findViewById(R.id.large_poll_view_see_all_button_text);
            }
            break;

            case 8: {
                inflate(getContext(), R.layout.checkout_large_button, this);
                mTextView = findViewById(R.id.checkout_large_button_text);
            }
            break;

            case 9: {
                inflate(getContext(), R.layout.generic_cancel_button_large, this);
                mTextView = findViewById(R.id.generic_cancel_button_text);
            }
            break;
        }

        // Label and style are applied only when a label was given. A type outside 0 to 9 matches
        // no case, so nothing is inflated and mTextView stays null.
        if (mLabelText != null && mTextView != null) {
            mTextView.setText(mLabelText);

            if (mTextStyle != -1) {
                // Keeps the current typeface family and adds the style, such as bold (1) or italic
                // (2).
                mTextView.setTypeface(mTextView.getTypeface(), mTextStyle);
            }
        }
    }

    /**
     * Relies on initView having found a text view, which happens only for types 0 to 9.
     */
    public void setText(String text) {
        mTextView.setText(text);
    }
}
