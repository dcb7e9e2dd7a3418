/*
 * Two callbacks without arguments; the implementer gets no data with either.
 */
package com.dalrador.androidnative.base.interfaces;

public interface StreamViewerInfoBottomSheetEventListener {

    void onViewerCountClicked();

    void onChatLogButtonClicked();

}
