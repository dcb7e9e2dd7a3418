package com.dalrador.androidnative.core.models;

/**
 * A stream category of the community. An id of -1 stands for no category.
 */
public class StreamCategory {
    public int id;

    public String name;

    /**
     * The same category in the form a Stream holds it.
     */
    public Stream.Category getStreamDotCategoryVersion() {
        Stream.Category category = new Stream.Category();
        category.id = id;
        category.name = name;
        return category;
    }
}
