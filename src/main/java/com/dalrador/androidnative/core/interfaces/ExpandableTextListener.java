/*
 * Told when a text view expands or collapses its text.
 */
package com.dalrador.androidnative.core.interfaces;

public interface ExpandableTextListener {
    void onTextExpanded();
    void onTextCollapsed();
}
