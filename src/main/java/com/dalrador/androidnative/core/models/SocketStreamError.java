package com.dalrador.androidnative.core.models;

/**
 * Payload of the stream error socket event.
 */
public class SocketStreamError {
    public Error error;

    public class Error {
        public String code;
    }
}
