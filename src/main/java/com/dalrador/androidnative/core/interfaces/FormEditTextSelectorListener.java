/*
 * Told when a form field's selector is clicked, along with the selector type.
 */
package com.dalrador.androidnative.core.interfaces;

import com.dalrador.androidnative.core.enums.FormEditTextSelectorTypes;

public interface FormEditTextSelectorListener {
    void onSelectorClicked(FormEditTextSelectorTypes type);
}
