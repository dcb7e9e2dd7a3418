package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.request.GlideApp;

/**
 * One page of the album detail pager: the item's large image, with a play icon for videos.
 * Tapping a photo opens it full screen; tapping a video plays it.
 */
public class AlbumContentView extends FrameLayout {

    private ImageView mImageView;
    private ImageView mPlayIcon;

    private AlbumContent mContent;

    public AlbumContentView(Context context) {
        super(context);
        initView();
    }

    public AlbumContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.album_content_view, this);

        mImageView = findViewById(R.id.album_content_view_image);
        mPlayIcon = findViewById(R.id.album_content_view_play_icon);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openContent();
            }
        });
    }

    /**
     * A placeholder item (not loaded yet) shows the placeholder colour only.
     */
    public void setData(AlbumContent content) {
        if (content == null) {
            return;
        }

        mContent = content;

        mPlayIcon.setVisibility(content.isVideo ? VISIBLE : GONE);

        if (content.getXlargeThumbnail() != null) {
            GlideApp.with(getContext())
                    .load(content.getXlargeThumbnail())
                    .priority(Priority.HIGH)
                    .placeholder(R.color.placeholder_grey)
                    .into(mImageView);
        } else {
            mImageView.setImageResource(R.color.placeholder_grey);
        }
    }

    /**
     * A photo opens its original URL. A video prefers the HLS stream and falls back to the
     * original file. Content without urls does nothing.
     */
    private void openContent() {
        if (mContent == null || mContent.urls == null) {
            return;
        }

        if (mContent.isPhoto) {
            getContext().startActivity(ImageDetailActivity.newIntent(getContext(), mContent.urls.original));
        } else if (mContent.isVideo) {
            String url = null;
            if (mContent.file != null && mContent.file.hls != null && mContent.file.hls.url != null && !mContent.file.hls.url.isEmpty()) {
                url = mContent.file.hls.url;
            } else if (mContent.urls.original != null && !mContent.urls.original.isEmpty()) {
                url = mContent.urls.original;
            }

            if (url != null) {
                getContext().startActivity(MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(url)));
            }
        }
    }
}
