/*
 * Callbacks a bottom sheet dialog fires when it is shown and when it is hidden.
 */
package com.dalrador.androidnative.core.interfaces;

public interface BottomSheetDialogFragmentCallbackListener {
    void onDialogShown();
    void onDialogHidden();
}
