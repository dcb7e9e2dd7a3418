package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Text;
import com.google.gson.annotations.SerializedName;

/**
 * Stores the content_data of a new comment on album content: the comment and the album content it
 * belongs to.
 */
public class AlbumContentContentData {

    /**
     * The comment's id.
     */
    public int id;

    public Membership author;

    public Text text;

    @SerializedName("parent_content")
    public AlbumContent parentContent;

    public String getSmallAuthorAvatar() {
        if (author != null) {
            return author.getSmallAvatar();
        }
        return null;
    }

    public String getAuthorName() {
        if (author != null) {
            return author.displayName;
        }
        return null;
    }

    /**
     * The comment's plain text, or null when it has none.
     */
    public String getPreviewText() {
        if (text != null) {
            return text.plain;
        }
        return null;
    }
}
