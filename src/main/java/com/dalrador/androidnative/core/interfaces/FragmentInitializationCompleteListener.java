/*
 * Called once a fragment's view has been created and can be filled.
 */
package com.dalrador.androidnative.core.interfaces;

public interface FragmentInitializationCompleteListener {
    void onInitializationComplete();
}
