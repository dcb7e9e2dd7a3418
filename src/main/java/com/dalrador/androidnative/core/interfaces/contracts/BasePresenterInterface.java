package com.dalrador.androidnative.core.interfaces.contracts;

/**
 * Base for presenters. onDestroy is called when the view goes away, so the presenter drops it.
 */
public interface BasePresenterInterface {
    void onDestroy();
}
