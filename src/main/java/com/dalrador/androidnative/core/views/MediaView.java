/*
 * Abstract frame layout for views that display a PostMedia; it only passes the three view
 * constructors through and leaves data binding, media styling and click handling to subclasses.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrador.androidnative.core.interfaces.PostMedia;

public abstract class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setData(PostMedia media);
    public abstract void enableMediaStyle();
    public abstract void enableClickListener();
}
