package com.dalrador.androidnative.base.util.contentoptions;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Album;

import java.util.ArrayList;

public class AlbumContentOptionsUtils {

    public enum AlbumContentOptions {
        SHARE, DELETE
    }

    private AlbumContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * SHARE is offered to signed-in members. DELETE comes after it and only for an album the
     * current membership owns: its own album, or a community album while acting as the community.
     * System albums are never deleted.
     */
    public static ArrayList<AlbumContentOptions> getContentOptions(Album album) {
        ArrayList<AlbumContentOptions> options = new ArrayList<>();

        if (!Dalrador.isUserAnonymous()) {
            options.add(AlbumContentOptions.SHARE);
        }

        if (!album.isSystem && isOwnedByCurrentMembership(album)) {
            options.add(AlbumContentOptions.DELETE);
        }

        return options;
    }

    private static boolean isOwnedByCurrentMembership(Album album) {
        if (album.author != null) {
            return album.author.id == Dalrador.getMembershipId();
        }

        return album.group == null && Dalrador.isUsingAsCommunity();
    }
}
