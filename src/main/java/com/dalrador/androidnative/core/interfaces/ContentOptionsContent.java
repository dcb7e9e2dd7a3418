package com.dalrador.androidnative.core.interfaces;

/**
 * Content that offers a content options menu. The flag is set while one of its options is running.
 */
public interface ContentOptionsContent {
    boolean isPerformingContentOptionsAction();
    void setPerformingContentOptionsAction(boolean performingContentOptionsAction);
}
