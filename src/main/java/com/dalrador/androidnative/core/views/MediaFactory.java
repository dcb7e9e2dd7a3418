/*
 * Picks a MediaView subclass from the runtime type of a PostMedia, then binds the data, turns on
 * the media style and click handling, and adds the view to a container. Albums and polls also
 * receive the owner's post id. Events get their view from the events module's helper. Any other
 * media type gets no view, and the container is hidden.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrador.androidnative.base.views.PollView;
import com.dalrador.androidnative.base.views.media.AlbumMediaDoubleView;
import com.dalrador.androidnative.base.views.media.AlbumMediaView;
import com.dalrador.androidnative.base.views.media.CoverPhotoMediaView;
import com.dalrador.androidnative.base.views.media.FileMediaView;
import com.dalrador.androidnative.base.views.media.PhotoMediaView;
import com.dalrador.androidnative.base.views.media.ProfilePictureMediaView;
import com.dalrador.androidnative.base.views.media.StreamView;
import com.dalrador.androidnative.base.views.media.WebMediaView;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.AlbumMedia;
import com.dalrador.androidnative.core.models.CoverPhotoMedia;
import com.dalrador.androidnative.core.models.DriveFile;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.models.ProfilePicture;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.WebMedia;
import com.dalrador.androidnative.events.utils.EventsModuleUtils;

/**
 * Builds the MediaView that shows a piece of media and adds it to a container.
 */
public class MediaFactory {

    /**
     * Adds the view for the media to the container and shows the container. Media of a kind
     * without a view adds nothing and hides the container.
     *
     * @param postId id of the post, announcement or other owner of the media, or -1 for none
     */
    public static void createInContainer(Context context, PostMedia media, LinearLayout container, int postId) {
        MediaView mediaView = createMediaView(context, media, postId);

        // Nothing is added and existing children stay, but the whole container is hidden.
        if (mediaView == null) {
            container.setVisibility(View.GONE);
            return;
        }

        // Data is bound before the style and click handler are enabled.
        mediaView.setData(media);
        mediaView.enableMediaStyle();
        mediaView.enableClickListener();

        // Adds without removing earlier children, so calling this twice on one container shows two
        // views.
        container.addView(mediaView);
        container.setVisibility(View.VISIBLE);
    }

    private static MediaView createMediaView(Context context, PostMedia media, int postId) {
        // The checks run in this order and the first match wins, so a media object matching more
        // than one type gets the earlier view.
        if (media instanceof AlbumMedia) {
            AlbumMedia albumMedia = (AlbumMedia) media;
            // Exactly two items use the double view; every other total, including 0 and 1, uses
            // the general album view.
            if (albumMedia.total == 2) {
                AlbumMediaDoubleView view = new AlbumMediaDoubleView(context);
                view.setPostId(postId);
                return view;
            }
            AlbumMediaView view = new AlbumMediaView(context);
            view.setPostId(postId);
            return view;
        } else if (media instanceof DriveFile) {
            // Files with images show as photos, all other files as a file row.
            if (((DriveFile) media).images != null) {
                return new PhotoMediaView(context);
            }
            return new FileMediaView(context);
        } else if (media instanceof AlbumContent) {
            return new PhotoMediaView(context);
        } else if (media instanceof CoverPhotoMedia) {
            return new CoverPhotoMediaView(context);
        } else if (media instanceof ProfilePicture) {
            return new ProfilePictureMediaView(context);
        } else if (media instanceof Stream) {
            return new StreamView(context);
        } else if (media instanceof WebMedia) {
            return new WebMediaView(context);
        } else if (media instanceof Poll) {
            PollView view = new PollView(context);
            view.setPostId(postId);
            return view;
        } else if (media instanceof Event) {
            // The helper receives the media itself; no post id is passed for events.
            return EventsModuleUtils.getEventMediaViewHelper().createMediaView(context, media);
        }
        // No other media type has a view.
        return null;
    }
}
