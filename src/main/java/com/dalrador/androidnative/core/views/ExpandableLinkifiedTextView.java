/*
 * Keeps the raw text and a collapsed line count, and builds what is shown in render. render
 * linkifies the text, measures it with a StaticLayout at the current content width, and sets the
 * whole text, the whole text with a "see less" link, or a shortened prefix with an ellipsis and a
 * "see more" link. Every setter and every width change calls render again. Clicking a link flips
 * the expanded state, renders again and then tells the listener.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.ExpandableTextListener;
import com.dalrador.androidnative.core.layout.LinkifiedTextView;

/**
 * Linkified text that is cut to the lines set with setMaxLines and ends with a "see more" link.
 * The link shows the whole text followed by a "see less" link, which cuts it again. Text that
 * fits in those lines is shown whole, without a link.
 */
public class ExpandableLinkifiedTextView extends LinkifiedTextView {

    private static final String ELLIPSIS = "\u2026";

    /**
     * The plain text as given; links and the see-more or see-less link are added again on every
     * render.
     */
    private String mFullText = "";
    // No initializers: the super constructor may set these through setMaxLines.
    private int mCollapsedMaxLines;
    /**
     * Lets initView tell whether a limit was set during the super constructor, so it defaults to
     * Integer.MAX_VALUE (never cut) only when none was set.
     */
    private boolean mCollapsedMaxLinesSet;
    private boolean mIsExpanded = false;
    private boolean mBoldSeeMoreText = true;
    private boolean mSeeMoreOnNewLine = false;
    /**
     * Stays null until initView runs; render uses this to skip work during construction.
     */
    private String mSeeMoreText;
    private String mSeeLessText;

    private ExpandableTextListener mExpandListener;

    public ExpandableLinkifiedTextView(Context context) {
        super(context);
        initView();
    }

    public ExpandableLinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExpandableLinkifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mSeeMoreText = getResources().getString(R.string.expandable_text_see_more);
        mSeeLessText = getResources().getString(R.string.expandable_text_see_less);
        if (!mCollapsedMaxLinesSet) {
            mCollapsedMaxLines = Integer.MAX_VALUE;
        }
    }

    /**
     * Sets the number of lines shown while collapsed.
     */
    @Override
    public void setMaxLines(int maxLines) {
        // Stores the collapsed limit instead of passing it to super; render decides the limit the
        // view really uses.
        mCollapsedMaxLines = maxLines;
        mCollapsedMaxLinesSet = true;
        render();
    }

    public void setExpandableText(String text) {
        mFullText = text != null ? text : "";
        render();
    }

    public void setExpanded(Boolean expanded) {
        // A null value counts as collapsed.
        mIsExpanded = expanded != null && expanded;
        render();
    }

    public void setExpandListener(ExpandableTextListener listener) {
        mExpandListener = listener;
    }

    public void setBoldSeeMoreText(boolean boldSeeMoreText) {
        mBoldSeeMoreText = boldSeeMoreText;
        render();
    }

    public void setEllipsizedSeeMoreText(String seeMoreText) {
        mSeeMoreText = seeMoreText;
        render();
    }

    public void setEllipsizedSeeLessText(String seeLessText) {
        mSeeLessText = seeLessText;
        render();
    }

    public void setSeeMoreOnNewLine(boolean seeMoreOnNewLine) {
        mSeeMoreOnNewLine = seeMoreOnNewLine;
        render();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cut depends on the width, so only a width change re-renders. Posting runs render
        // after the current layout pass, when getWidth returns the new width.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        }
    }

    private void render() {
        if (mSeeMoreText == null) {
            // Still inside the super constructor.
            return;
        }

        SpannableString fullText = linkify(mFullText);
        // Width available for text, the same width the StaticLayout measures against.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        if (width <= 0 || mCollapsedMaxLines == Integer.MAX_VALUE) {
            // Not measured yet, or nothing to cut: show the whole text until the next layout.
            super.setMaxLines(mIsExpanded ? Integer.MAX_VALUE : mCollapsedMaxLines);
            setText(fullText);
            return;
        }

        // The text built below is already cut to fit, so the view itself must not cut it a second
        // time.
        super.setMaxLines(Integer.MAX_VALUE);
        StaticLayout fullLayout = makeLayout(fullText, width);
        // Text that fits is shown whole with no link, even while mIsExpanded is true.
        if (fullLayout.getLineCount() <= mCollapsedMaxLines) {
            setText(fullText);
            return;
        }

        // Goes between the text and the link in both the expanded and collapsed forms.
        String separator = mSeeMoreOnNewLine ? "\n" : " ";
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (mIsExpanded) {
            builder.append(fullText).append(separator);
            appendLink(builder, mSeeLessText, false);
        } else {
            // Cut the text at the end of the last shown line, then shorten it until the ellipsis
            // and the link fit in those lines.
            int end = fullLayout.getLineEnd(mCollapsedMaxLines - 1);
            SpannableStringBuilder candidate;
            do {
                candidate = new SpannableStringBuilder();
                candidate.append(fullText.subSequence(0, end));
                // Trimming keeps the ellipsis next to the last word and can remove several
                // characters in one pass.
                trimTrailingWhitespace(candidate);
                candidate.append(ELLIPSIS).append(separator);
                appendLink(candidate, mSeeMoreText, true);
                end--;
            } while (end > 0 && makeLayout(candidate, width).getLineCount() > mCollapsedMaxLines);
            builder = candidate;
        }

        setText(builder);
    }

    private StaticLayout makeLayout(CharSequence text, int width) {
        // Uses the view's own paint and spacing so the counted lines match what the TextView
        // draws.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private void trimTrailingWhitespace(SpannableStringBuilder builder) {
        while (builder.length() > 0 && Character.isWhitespace(builder.charAt(builder.length() - 1))) {
            builder.delete(builder.length() - 1, builder.length());
        }
    }

    /**
     * Appends the link text and spans only that range. Clicking it sets the expanded state to the
     * given value and renders before the listener is called.
     */
    private void appendLink(SpannableStringBuilder builder, String linkText, final boolean expand) {
        int start = builder.length();
        builder.append(linkText);
        int end = builder.length();

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mIsExpanded = expand;
                render();
                if (mExpandListener != null) {
                    if (expand) {
                        mExpandListener.onTextExpanded();
                    } else {
                        mExpandListener.onTextCollapsed();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link keeps the normal text color and has no underline.
                ds.setColor(getCurrentTextColor());
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Despite the name, this also makes the "see less" link bold.
        if (mBoldSeeMoreText) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
