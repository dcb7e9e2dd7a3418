package com.dalrador.androidnative.core.interfaces;

/**
 * Told when a page is picked in the page switcher.
 */
public interface PageSwitcherPageSelectedListener {
}
