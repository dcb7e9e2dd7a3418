/*
 * Single callback through which an implementer is told of a close event.
 */
package com.dalrador.androidnative.base.interfaces;

public interface AlbumContentCommentViewCallbacks {

    public void onCloseEvent();

}
