package com.dalrador.androidnative.core.models;

/**
 * The forum discussion a reply belongs to. No field of it is read yet.
 */
public class ForumDiscussion {
}
