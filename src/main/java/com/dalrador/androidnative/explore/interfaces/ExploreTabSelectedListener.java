/*
 * Callback that reports which explore feature tab the user selected.
 */
package com.dalrador.androidnative.explore.interfaces;

import com.dalrador.androidnative.explore.enums.ExploreFeatures;

public interface ExploreTabSelectedListener {
    void onTabSelected(ExploreFeatures tabSelected);
}
