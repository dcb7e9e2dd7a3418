/*
 * Turns typed text into removable chip tokens laid out in a flexbox next to an input field. Typing
 * a space or pressing Enter turns the non-blank text into a ChipView token. The token goes in just
 * before the flexbox's last child, which is not a token. Pressing delete in an empty field removes
 * the newest token, and tapping a chip removes that chip. The hint is stored in a field and set
 * again after each token change.
 */
package com.dalrador.androidnative.core.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

public class TagsTokenEditText extends FrameLayout {

    private EditText mEditText;
    private String mHintText;
    private FlexboxLayout mFlexboxLayout;

    public TagsTokenEditText(@NonNull Context context) {
        super(context);

        initView();
    }

    public TagsTokenEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public TagsTokenEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.tags_token_edit_text_view, this);
        mEditText = findViewById(R.id.tags_token_edit_text_edit_text);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mFlexboxLayout = findViewById(R.id.tags_token_edit_text_flexbox);

        // Only key-down events are handled; other actions are reported as consumed. Down events
        // for keys other than delete are also reported as consumed, so only delete passes on to
        // the field.
        mEditText.setOnKeyListener((view, keyCode, event) -> {

            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // With more than one child there is at least one token before the trailing
                // non-token child. Returning false lets the delete key reach the field too.
                if (mEditText.getText().length() == 0 && mFlexboxLayout.getChildCount() > 1) {

                    // The last child of the flexbox is not a token.
                    // Hence, `childCount-2` is the last token, which we want to remove.
                    removeToken(mFlexboxLayout.getChildAt(mFlexboxLayout.getChildCount()-2));
                    return false;
                }
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                ((Activity) getContext()).finish();
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Blank input such as "   " is ignored, so no empty token is ever added.
                if (mEditText.getText().toString().trim().length() > 0) {
                    addToken(cleanTagString(mEditText.getText().toString()));
                    mEditText.setText("");
                }
            }

            return true;
        });

        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field calls this watcher again with "", which does not end in a
                // space, so it does not loop.
                if (editable.toString().endsWith(" ")) {
                    if (editable.toString().trim().length() > 0) {
                        addToken(cleanTagString(editable.toString()));
                        mEditText.setText("");
                    }
                }
            }
        });
    }

    private String cleanTagString(String tagName) {
        // Removes only space characters, not other whitespace: " foo bar " becomes "foobar".
        return tagName.trim().replace(" ", "");
    }

    public void setHint(String hint) {
        mHintText = hint;
        updateHintText();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void addToken(String name) {
        ChipView chipView = new ChipView(getContext());
        chipView.setData(name);
        chipView.setDisplayAvatar(false);
        // The parent check stops a chip that is already detached from being passed to removeToken.
        chipView.setListener(view -> {
            if (view.getParent() != null) {
                removeToken(view);
            }
        });

        /**
         * The last child of the flexbox is not a token,
         * Add the chips before that last child.
         */
        mFlexboxLayout.addView(
                chipView,
                mFlexboxLayout.getChildCount() - 1
        );
        updateHintText();
    }

    private void updateHintText() {
        mEditText.setHint(mHintText);
    }

    public void removeToken(View chipView) {
        // Only ChipView children count as tokens; anything else is logged and left in place.
        if (!(chipView instanceof ChipView)) {
            DLog.w("View isn't an instance of ChipView");
            return;
        }

        ChipView view = (ChipView) chipView;
        mFlexboxLayout.removeView(view);
        updateHintText();
    }

    public ArrayList<ChipView> getTokens() {
        ArrayList<ChipView> views = new ArrayList<>();
        int count = mFlexboxLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // The trailing non-token child, if it is not a ChipView, fails this cast. It is
                // logged and skipped on every call.
                views.add((ChipView) mFlexboxLayout.getChildAt(i));
            } catch (ClassCastException exception) {
                DLog.e("Found a view in the container of the wrong type, skipping.");
            }
        }
        return views;
    }

    public void clear() {
        // Iterates a separate list, so removing children here does not disturb the loop.
        for (ChipView token : getTokens()) {
            mFlexboxLayout.removeView(token);
        }
        updateHintText();
    }
}
