package com.dalrador.androidnative.core.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * ClickableSpan drawn without an underline. Subclasses supply onClick.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
