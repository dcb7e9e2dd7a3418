/*
 * Receives the data of the option picked in a custom bottom sheet.
 */
package com.dalrador.androidnative.core.interfaces;

public interface CustomBottomSheetOptionsSelectedListener {
    void onOptionSelected(Object data);
}
