package com.dalrador.androidnative.core.models;

import java.util.List;

/**
 * The community's tier. features holds the feature keys the tier enables (see FeatureTypes).
 */
public class CommunityTier {
    public List<String> features;
}
