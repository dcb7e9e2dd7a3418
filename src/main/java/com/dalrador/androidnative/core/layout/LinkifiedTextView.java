/*
 * setLinkifiedText wraps the text in a SpannableString and adds link spans for web, email and
 * phone matches. It also installs LinkMovementMethod, so taps on those spans open them.
 */
package com.dalrador.androidnative.core.layout;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that turns web addresses, email addresses and phone numbers in its text into links.
 */
public class LinkifiedTextView extends AppCompatTextView {

    public LinkifiedTextView(Context context) {
        super(context);
    }

    public LinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLinkifiedText(String text) {
        setText(linkify(text));
    }

    protected SpannableString linkify(String text) {
        // A null text is shown as an empty string.
        SpannableString spannable = new SpannableString(text != null ? text : "");
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Without LinkMovementMethod the link spans are drawn, but they do not react to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        return spannable;
    }
}
