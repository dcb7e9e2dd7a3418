/*
 * Switches between an options icon and a progress spinner, depending on whether the given content
 * reports an options action in progress. setData must be called again after that state changes,
 * since the view does not watch the content.
 */
package com.dalrador.androidnative.core.views.contentoptions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;

/**
 * The content options icon of a piece of content. While one of the content's options is running
 * it shows a spinner instead of the icon and ignores taps.
 */
public class ContentOptionsCompoundIcon extends FrameLayout {

    private ImageView mIcon;
    private ProgressBar mProgressBar;

    public ContentOptionsCompoundIcon(Context context) {
        super(context);
        initView();
    }

    public ContentOptionsCompoundIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ContentOptionsCompoundIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.content_options_compound_icon, this);
        mIcon = findViewById(R.id.content_options_compound_icon_image);
        mProgressBar = findViewById(R.id.content_options_compound_icon_progress_bar);
    }

    public void setData(ContentOptionsContent content) {
        // A null content leaves the current state unchanged.
        if (content == null) {
            return;
        }

        boolean performing = content.isPerformingContentOptionsAction();
        mIcon.setVisibility(performing ? GONE : VISIBLE);
        mProgressBar.setVisibility(performing ? VISIBLE : GONE);
        // Disabled and not clickable while an action runs, so taps do nothing. Both come back once
        // setData sees the action has finished.
        setEnabled(!performing);
        setClickable(!performing);
    }
}
