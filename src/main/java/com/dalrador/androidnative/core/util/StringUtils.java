package com.dalrador.androidnative.core.util;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * Text helpers for labels built from server strings.
 */
public class StringUtils {

    /**
     * A mention in stored text: @[display name](reference).
     */
    private static final String MENTION_PATTERN = "@\\[([^\\]]*)\\]\\([^)]*\\)";

    private StringUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static String wrapWithBoldTag(String text) {
        return "<b>" + text + "</b>";
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Replaces each mention with the plain name it shows, e.g. "@[Sam Member](membership:11)"
     * becomes "@Sam Member".
     */
    public static String removeMentionSyntax(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll(MENTION_PATTERN, "@$1");
    }
}
