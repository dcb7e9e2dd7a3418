/*
 * Callback through which a featured section's "see more" action reports which explore feature it
 * belongs to.
 */
package com.dalrador.androidnative.explore.interfaces;

import com.dalrador.androidnative.explore.enums.ExploreFeatures;

public interface ExploreFeaturedSeeMoreListener {
    void onSeeMoreSelected(ExploreFeatures exploreFeature);
}
