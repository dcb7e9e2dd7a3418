package com.dalrador.androidnative.core.models;

/**
 * The featured_content block of a feed item. No field of it is read yet.
 */
public class FeaturedContent {
}
