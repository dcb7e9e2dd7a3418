package com.dalrador.androidnative.core.util;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.DalradorMembership;

/**
 * Utility class for telling if a Feature Toggle is enabled
 */
public class FeatureToggleUtils {

    private FeatureToggleUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    /**
     * Check if a feature toggle is enabled referencing the community of the user's membership
     *
     * @param type The FeatureType to check if is enabled
     * @return Whether the feature is enabled
     */
    public static boolean isFeatureEnabled(FeatureTypes type) {
        // With no membership, or no community on it, every feature reads as disabled.
        DalradorMembership m = Dalrador.getMembership();
        if (m != null && m.community != null) {
            return isFeatureEnabled(type, m.community);
        }
        return false;
    }

    /**
     * Check if a feature toggle is enabled
     *
     * @param type      The FeatureType to check if is enabled
     * @param community The community to check if that feature is enabled
     * @return Whether the feature is enabled
     */
    public static boolean isFeatureEnabled(FeatureTypes type, Community community) {
        // A null community means the feature is disabled rather than throwing.
        if (community != null) {
            return community.hasFeature(type);
        }
        return false;
    }

}
