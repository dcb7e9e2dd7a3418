package com.dalrador.androidnative.core.enums;

/**
 * Type a FormEditText hands to its selector listener. No caller sets one yet, so the listeners
 * receive null.
 */
public enum FormEditTextSelectorTypes {
}
