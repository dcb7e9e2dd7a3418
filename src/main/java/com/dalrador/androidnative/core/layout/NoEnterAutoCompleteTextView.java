/*
 * Lets the text wrap over several lines while keeping line breaks out from both input paths. The
 * editor info asks the soft keyboard for a Done action, and the key handler swallows Enter from a
 * hardware keyboard.
 */
package com.dalrador.androidnative.core.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Multi-line AutoCompleteTextView that takes no line breaks. The keyboard shows a Done action in
 * place of Enter, and Enter from a hardware keyboard is ignored.
 */
public class NoEnterAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public NoEnterAutoCompleteTextView(Context context) {
        super(context);
    }

    public NoEnterAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoEnterAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // TextView sets IME_FLAG_NO_ENTER_ACTION for multi-line input, so the keyboard shows an
        // Enter key. Clearing the flag lets the Done action added below appear on that key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        return connection;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so no newline is inserted; every other key goes on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
