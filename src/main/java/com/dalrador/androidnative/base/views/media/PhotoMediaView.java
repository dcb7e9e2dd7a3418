/*
 * Shows a photo from either a DriveFile or an AlbumContent, sizes the image to the view's width,
 * and opens the full image in ImageDetailActivity on tap. setData picks the URL to load: the
 * original for GIFs, otherwise a thumbnail, and it hides the image when no URL is usable.
 * setThumbnailImage waits through pre-draw passes until this view has a width, then loads the URL
 * with Glide and, once the drawable arrives, sets the image height from its aspect ratio. The
 * click handler reads the two stored models and prefers the DriveFile when both have been set.
 */
package com.dalrador.androidnative.base.views.media;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.DriveFile;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.MimeTypeUtils;
import com.dalrador.androidnative.core.views.MediaView;

public class PhotoMediaView extends MediaView {

    /**
     * Set by setData(DriveFile) and never cleared by the AlbumContent overload, so once it is set
     * it takes precedence on tap.
     */
    private DriveFile mDriveFile;

    /**
     * Used on tap only when no DriveFile has been bound.
     */
    private AlbumContent mAlbumContent;

    private ImageView mImageView;

    public PhotoMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PhotoMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        inflate(getContext(), R.layout.photo_media_view, this);

        setClickable(true);

        mImageView = findViewById(R.id.photo_media_view_image);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A bound DriveFile wins even when its images are null; the tap then does nothing
                // rather than falling back to the album content.
                if (mDriveFile != null) {
                    if (mDriveFile.images != null) {
                        getContext().startActivity(ImageDetailActivity.newIntent(
                                getContext(),
                                mDriveFile.images._original
                        ));
                    }

                } else if (mAlbumContent != null) {
                    if (mAlbumContent.urls != null) {
                        getContext().startActivity(ImageDetailActivity.newIntent(
                                getContext(),
                                mAlbumContent.urls.original
                        ));
                    }
                }

            }
        });

    }

    @Override
    public void setData(PostMedia postMedia) {

        // Dispatches on the runtime type; kinds other than DriveFile and AlbumContent are ignored.
        if (postMedia instanceof DriveFile) {
            setData((DriveFile)postMedia);
        } else if (postMedia instanceof AlbumContent) {
            setData((AlbumContent)postMedia);
        }

    }

    public void setData(DriveFile driveFile) {

        if (driveFile == null) {
            return;
        }

        mDriveFile = driveFile;

        if (mDriveFile.images != null) {
            // GIFs load the original file rather than a thumbnail; other types use the strict
            // thumbnail when it is non-empty.
            if (MimeTypeUtils.isGif(mDriveFile.mimetype) &&
                    mDriveFile.images._original != null) {
                setThumbnailImage(mDriveFile.images._original);
            } else if (mDriveFile.images.thumbnails != null &&
                    !mDriveFile.images.thumbnails.strict.isEmpty()) {
                setThumbnailImage(mDriveFile.images.thumbnails.strict);
            }
        } else {
            // Only a missing images object hides the image here; if images exist but neither URL
            // qualifies, the image keeps the visibility and content left by an earlier bind.
            mImageView.setVisibility(GONE);
        }

    }

    public void setData(AlbumContent albumContent) {

        if (albumContent == null) {
            return;
        }

        mAlbumContent = albumContent;

        // GIFs use the original URL when there is one; otherwise the large thumbnail is used if it
        // is non-empty, and with neither the image is hidden.
        if (MimeTypeUtils.isGif(mAlbumContent.mimetype) &&
                mAlbumContent.urls != null &&
                mAlbumContent.urls.original != null) {
            setThumbnailImage(mAlbumContent.urls.original);
        } else if (mAlbumContent.thumbnails != null &&
                !mAlbumContent.thumbnails.large.isEmpty()) {
            setThumbnailImage(mAlbumContent.thumbnails.large);
        } else {
            mImageView.setVisibility(GONE);
        }

    }

    private void setThumbnailImage(final String url) {

        // Made visible before loading so the image takes part in layout; a failed load hides it
        // again.
        mImageView.setVisibility(VISIBLE);

        // Each call adds its own pre-draw listener, and that listener removes itself once it has
        // started the load.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                Rect bounds = new Rect();

                // The hit rect is this view's frame in its parent, so its width is the laid-out
                // width used to size the image below.
                getHitRect(bounds);

                // Wait until the view has been laid out with a width
                if (bounds.width() < 1) {
                    // Returning true lets the current frame draw; the listener stays registered
                    // and checks again on the next pre-draw pass.
                    return true;
                }

                // Removed before loading so the load starts only once; a dead observer is skipped
                // because calling remove on it throws.
                if (getViewTreeObserver() != null &&
                        getViewTreeObserver().isAlive()) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }

                GlideApp
                        .with(getContext())
                        .load(url)
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .error(R.color.placeholder_grey)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {

                                // Hides the image instead of leaving the grey error colour;
                                // returning false lets Glide go on with its target's normal
                                // failure handling.
                                mImageView.setVisibility(GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {

                                int imageWidth = resource.getIntrinsicWidth();
                                int imageHeight = resource.getIntrinsicHeight();

                                FrameLayout.LayoutParams imageLayoutParams =
                                        (FrameLayout.LayoutParams)mImageView.getLayoutParams();
                                // Height over width: in a 1000 px wide view, a 1200x800 image
                                // (ratio 0.667) gets 666 px, a 2000x200 banner (ratio 0.1) is
                                // raised to 200 px, and a 600x1200 portrait (ratio 2.0) is capped
                                // at 1250 px.
                                float ratio = (float)imageHeight / (float)imageWidth;

                                // Clamp the height/width ratio between 0.2 and 1.25
                                if (ratio < 0.2) {
                                    imageLayoutParams.height = (int)(bounds.width() * 0.2);
                                } else if (ratio > 1.25) {
                                    imageLayoutParams.height = (int)(bounds.width() * 1.25);
                                } else {
                                    imageLayoutParams.height = (int)(bounds.width() * ratio);
                                }

                                // The height is set before the drawable so the image is laid out
                                // at its final size; bounds holds the width captured when the
                                // pre-draw listener ran.
                                mImageView.setLayoutParams(imageLayoutParams);
                                mImageView.setImageDrawable(resource);

                                // Returning false lets Glide also deliver the resource to the
                                // ImageView target.
                                return false;
                            }
                        })
                        .into(mImageView);

                // True lets this frame go on drawing while the load runs.
                return true;
            }
        });

    }

    @Override
    public void enableMediaStyle() {

    }

    /**
     * No-op here; each constructor installs the click listener through initView.
     */
    @Override
    public void enableClickListener() {

    }

}
