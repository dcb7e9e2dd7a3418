/*
 * Shows a post's cover photo as one image and opens it full-size in the image viewer when tapped.
 * initView inflates the layout and attaches the tap listener, and setData stores the
 * CoverPhotoMedia that the listener reads and loads its universal image URL with Glide.
 */
package com.dalrador.androidnative.base.views.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.CoverPhotoMedia;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.views.MediaView;

public class CoverPhotoMediaView extends MediaView {

    private CoverPhotoMedia mCoverPhotoMedia;

    private ImageView mImageView;

    public CoverPhotoMediaView(Context context) {
        super(context);
        initView();
    }

    @SuppressWarnings("unused")
    public CoverPhotoMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressWarnings("unused")
    public CoverPhotoMediaView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.cover_photo_media_view, this);
        mImageView = findViewById(R.id.cover_photo_media_view_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until setData has bound media that has both a cover photo and an
                // image.
                if (mCoverPhotoMedia != null && mCoverPhotoMedia.coverPhoto != null && mCoverPhotoMedia.coverPhoto.image != null) {
                    getContext().startActivity(ImageDetailActivity.newIntent(getContext(), mCoverPhotoMedia.coverPhoto.image.universal));
                }
            }
        });
    }

    @Override
    public void setData(PostMedia media) {
        // Other media types are ignored, leaving the previous binding.
        if (media instanceof CoverPhotoMedia) {
            setData((CoverPhotoMedia) media);
        }
    }

    public void setData(CoverPhotoMedia coverPhotoMedia) {
        // A null argument is ignored. A non-null model is stored even when it has no loadable
        // image, so taps follow the new model while the earlier picture may stay on screen.
        if (coverPhotoMedia != null) {
            mCoverPhotoMedia = coverPhotoMedia;

            // The image loads only for a non-empty universal URL, at high priority and with no
            // placeholder.
            if (coverPhotoMedia.coverPhoto != null && coverPhotoMedia.coverPhoto.image != null && coverPhotoMedia.coverPhoto.image.universal != null && !coverPhotoMedia.coverPhoto.image.universal.isEmpty()) {
                GlideApp.with(getContext())
                        .load(coverPhotoMedia.coverPhoto.image.universal)
                        .priority(Priority.HIGH)
                        .into(mImageView);
            }
        }
    }

    @Override
    public void enableClickListener() {

    }

    @Override
    public void enableMediaStyle() {

    }
}
