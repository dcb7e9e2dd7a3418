package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Settings of the next broadcast. The options screen and the broadcaster share one instance
 * through getInstance; the stream settings response is read into the same shape.
 */
public class StreamOptions {

    private static StreamOptions mInstance;

    public String title;

    public String description;

    @SerializedName("is_chat_enabled")
    public boolean isChatEnabled;

    @SerializedName("keep_recording")
    public boolean keepRecording;

    @SerializedName("post_to_feed")
    public boolean postToFeed;

    @SerializedName("category")
    public StreamCategory streamCategory;

    /**
     * The event the stream is attached to, or null for none.
     */
    @SerializedName("event_id")
    public Integer eventId;

    /**
     * Created on first request; later calls return the same object until updateInstance replaces
     * it.
     */
    public static StreamOptions getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        mInstance = new StreamOptions();

        return mInstance;
    }

    /**
     * Stores the given options as the shared instance.
     */
    public static void updateInstance(StreamOptions streamOptions) {
        mInstance = streamOptions;
    }
}
