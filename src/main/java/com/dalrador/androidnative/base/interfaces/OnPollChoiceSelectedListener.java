/*
 * Single callback that passes a chosen PollChoice to its listener.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.core.models.PollChoice;

public interface OnPollChoiceSelectedListener {

    void onSelected(PollChoice choice);

}
