package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalrador.androidnative.core.interfaces.FeaturedContent;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.views.MediaFactory;

/**
 * Block of featured items stacked one under another. Posts and polls get their feed views; any
 * other item that is media gets the media view the factory picks for it.
 */
public class FeaturedContentView extends LinearLayout {

    public FeaturedContentView(Context context) {
        super(context);
        initView();
    }

    public FeaturedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeaturedContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    /**
     * Replaces every item shown before. A null array leaves the block empty.
     */
    public void setData(FeaturedContent[] featuredContent) {
        removeAllViews();

        if (featuredContent == null) {
            return;
        }

        for (FeaturedContent content : featuredContent) {
            if (content instanceof Post) {
                PostView postView = new PostView(getContext());
                postView.setData((Post) content);
                addView(postView);
            } else if (content instanceof Poll) {
                PollView pollView = new PollView(getContext());
                pollView.setData((Poll) content, false);
                pollView.enableClickListener();
                addView(pollView);
            } else if (content instanceof PostMedia) {
                MediaFactory.createInContainer(getContext(), (PostMedia) content, this, content.getId());
            }
        }
    }
}
