/*
 * Single callback that passes a chosen Tag to its listener.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.core.models.Tag;

public interface TagSelectedListener {

    void onTagSelected(Tag tag);

}
