/*
 * Receives the selector type and the item chosen in the checkout selector drawer.
 */
package com.dalrador.androidnative.core.interfaces;

import com.dalrador.androidnative.core.enums.CheckoutSelectorTypes;
import com.dalrador.androidnative.core.models.SelectorItem;

public interface CheckoutSelectorRightDrawerCallbackListener {
    void onItemSelected(CheckoutSelectorTypes type, SelectorItem item);
}
