/*
 * Single callback that passes a choice to its listener as an int id.
 */
package com.dalrador.androidnative.base.interfaces;

public interface RadioGroupListener {

    void onChoiceSelected(int id);

}
