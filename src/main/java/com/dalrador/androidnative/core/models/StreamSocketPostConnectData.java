package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the stream chat socket as the "post connect" event: the session and the stream key.
 */
public class StreamSocketPostConnectData {
    @SerializedName("session_id")
    public String sessionId;

    public String key;

    public StreamSocketPostConnectData(String sessionId, String key) {
        this.sessionId = sessionId;
        this.key = key;
    }
}
