package com.dalrador.androidnative.base.util.contentoptions;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.AlbumContent;

import java.util.ArrayList;

public class AlbumContentContentOptionsUtils {

    public enum AlbumContentContentOptions {
        DELETE
    }

    private AlbumContentContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * DELETE is the only option, offered for an item the current membership uploaded, or for an
     * item of a community album while acting as the community. A placeholder item (id 0, not
     * loaded yet) gets no options.
     */
    public static ArrayList<AlbumContentContentOptions> getContentOptions(AlbumContent content) {
        ArrayList<AlbumContentContentOptions> options = new ArrayList<>();

        if (content == null || content.id == 0) {
            return options;
        }

        boolean isOwner;
        if (content.author != null) {
            isOwner = content.author.id == Dalrador.getMembershipId();
        } else {
            isOwner = content.group == null && Dalrador.isUsingAsCommunity();
        }

        if (isOwner) {
            options.add(AlbumContentContentOptions.DELETE);
        }

        return options;
    }
}
