package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.OnSearchChangedListener;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;

/**
 *
 * A view to show a text input box and a clear-text icon.
 * The clear icon is visible only when there is text in the text-input box.
 * Listeners are available, to monitor text changes and taps on the text-input box.
 * Developers can add custom hints to the EditText to suite the use. Example: "Search Member",
 * "Search Post" etc.
 *
 * Should be used in the Toolbar to show textual search.
 *
 * How to use:
 * <br/>
 * <ol>
 *     <li>Set the OnSearchChangedListener to get the text of the EditText with its debounced changes</li>
 *     <li>Set Hints if you want to change it from the default</li>
 *     <li>Set the current search term if possible</li>
 * </ol>
 */

public class ToolbarSearchView extends FrameLayout {

    private ImageView mClearTextIcon;

    /**
     * EditText for the user to input the search term
     */
    private EditText mSearchTextInput;
    private OnSearchChangedListener mListener;
    private View.OnClickListener mEditTextClickListener;

    public ToolbarSearchView(@NonNull Context context) {
        super(context);

        initView();
    }

    public ToolbarSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ToolbarSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.toolbar_search_view, this);

        // Initialize the views

        mSearchTextInput = findViewById(R.id.search_view_edit_text);
        mSearchTextInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                updateVisibilityOfRemoveIcon(text.toString());

                // Notify only if the text hasn't changed again within the delay
                final String tempString = text.toString();
                // Debounce: every change schedules a check 150 ms later that fires only if the
                // text is still the same. Typing "a" then "ab" quickly notifies only "ab".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Changes made with no listener set are never replayed later.
                        if (mListener != null && tempString.equals(mSearchTextInput.getText().toString())) {
                            mListener.onSearchChanged(tempString);
                        }
                    }
                }, 150);
            }
        });

        mClearTextIcon = findViewById(R.id.search_view_clear_text);
        mClearTextIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the watcher, so the icon hides and the listener receives
                // "" after the delay.
                mSearchTextInput.setText("");
            }
        });
    }

    public EditText getEditText() {
        return mSearchTextInput;
    }

    /**
     * This method is a method to update the visibility of the remove icon, depending on the length of the text in the search box.
     * @param text the current text in the search box
     */
    private void updateVisibilityOfRemoveIcon(String text) {
        if (text.length() == 0) {
            mClearTextIcon.setVisibility(GONE);
        } else {
            mClearTextIcon.setVisibility(VISIBLE);
        }
    }

    public void setData(String searchTerm) {
        // Null or empty input is ignored, so this cannot clear existing text.
        if (searchTerm == null || searchTerm.isEmpty()) {
            return;
        }

        // setText goes through the watcher, so the listener is notified of this term after the
        // delay.
        mSearchTextInput.setText(searchTerm);
        // Places the cursor after the last character.
        mSearchTextInput.setSelection(mSearchTextInput.getText().length(), mSearchTextInput.getText().length());
    }

    public void setHint(String hint) {
        if (hint==null || hint.isEmpty()) {
            return;
        }

        mSearchTextInput.setHint(hint);
    }

    public void setOnSearchChangedListener(OnSearchChangedListener listener) {
        mListener = listener;
    }

    public void setOnEditTextClickListener(OnClickListener listener) {
        // Without touch focus, a tap reaches the click listener directly instead of first focusing
        // the field for typing.
        mSearchTextInput.setFocusableInTouchMode(false);
        mEditTextClickListener = listener;
        mSearchTextInput.setOnClickListener(listener);
    }

    public void disableClearTextIcon() {
        // The next text change recomputes the icon's visibility and can show it again.
        mClearTextIcon.setVisibility(GONE);
    }
}
