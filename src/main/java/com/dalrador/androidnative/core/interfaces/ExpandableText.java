/*
 * Content whose text can be shown expanded or collapsed, with that state readable and settable.
 */
package com.dalrador.androidnative.core.interfaces;

public interface ExpandableText {
    boolean isExpanded();
    void setIsExpanded(boolean isExpanded);
}
