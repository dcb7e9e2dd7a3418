package com.dalrador.androidnative.core.interfaces;

import android.content.Context;

import com.dalrador.androidnative.core.views.MediaView;

/**
 * Builds the MediaView that shows one kind of media.
 */
public interface MediaViewHelperInterface {
    MediaView createMediaView(Context context, PostMedia media);
}
