package com.dalrador.androidnative.base.util.contentoptions;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Stream;

import java.util.ArrayList;

public class StreamContentOptionsUtils {

    public enum StreamContentOptions {
        SHARE, DELETE
    }

    private StreamContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * SHARE is offered to signed-in members. DELETE comes after it, only for a recorded (offline)
     * stream that the current membership broadcast, or a community stream while acting as the
     * community.
     */
    public static ArrayList<StreamContentOptions> getContentOptions(Stream stream) {
        ArrayList<StreamContentOptions> options = new ArrayList<>();

        if (!Dalrador.isUserAnonymous()) {
            options.add(StreamContentOptions.SHARE);
        }

        boolean isOwner;
        if (stream.author != null) {
            isOwner = stream.author.id == Dalrador.getMembershipId();
        } else {
            isOwner = stream.group == null && Dalrador.isUsingAsCommunity();
        }

        if (isOwner && !stream.isOnline) {
            options.add(StreamContentOptions.DELETE);
        }

        return options;
    }
}
