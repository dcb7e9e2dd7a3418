/*
 * Single callback that passes a chosen GroupCategory to its listener.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.core.models.GroupCategory;

public interface CategorySelectedListener {

    void onCategorySelected(GroupCategory category);

}
