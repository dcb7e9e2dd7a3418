/*
 * Shows a square thumbnail for either a Stream or a Post and opens the matching screen when
 * tapped. setData stores the item and sets the thumbnail and the two indicator badges. The click
 * listener from initView reads that stored item later, so its type decides where a tap goes.
 * Online streams open a streaming viewer that is named by a class string and started only when the
 * streaming module is loaded. Offline streams open the recorded stream viewer, and posts open the
 * post detail screen.
 */
package com.dalrador.androidnative.explore.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.androidnative.base.activities.PostDetailActivity;
import com.dalrador.androidnative.base.activities.RecordedStreamViewerActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.AlbumMedia;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.explore.R;

/**
 * Thumbnail view for a stream or album post in Explore
 */
public class ExploreMediaView extends FrameLayout {
    private ImageView mThumbnailImageView;
    private FrameLayout mLiveStreamIndicator;
    private AppCompatImageView mVideoIndicator;
    /**
     * Last bound item, typed as the common PostMedia interface. Both setData and the click
     * listener branch on whether it is a Stream or a Post.
     */
    private PostMedia mData;

    public ExploreMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExploreMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExploreMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.explore_media_view, this);
        mThumbnailImageView = findViewById(R.id.explore_media_view_thumbnail_image);
        mLiveStreamIndicator = findViewById(R.id.explore_media_view_stream_live_indicator);
        mVideoIndicator = findViewById(R.id.explore_media_view_video_indicator);

        // The listener is on this whole view. With no bound data, or with any PostMedia that is
        // neither a Stream nor a Post, a tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mData != null) {
                    if (mData instanceof Stream) {
                        Stream stream = (Stream) mData;
                        if (stream.isOnline) {
                            // The viewer is addressed by a component name string, not a class
                            // reference, and the stream goes along as Gson JSON under the "data"
                            // extra. If the streaming module check fails, the tap is dropped.
                            if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.STREAMING)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.streaming.activities.StreamViewerActivity"));
                                intent.putExtra("data", Dalrador.mGson.toJson(stream));
                                getContext().startActivity(intent);
                            }
                        } else {
                            getContext().startActivity(RecordedStreamViewerActivity.newIntent(getContext(), stream));
                        }
                    } else if (mData instanceof Post) {
                        getContext().startActivity(PostDetailActivity.newIntent(getContext(), (Post) mData, false));
                    }

                }
            }
        });
    }

    /**
     * Sets the data of the item
     *
     * @param mediaData {@link PostMedia} as data object
     */
    public void setData(PostMedia mediaData) {
        // Stored before any type check, so even an unrecognized type replaces the previous click
        // target.
        mData = mediaData;
        if (mediaData instanceof Stream) {
            Stream stream = (Stream) mediaData;
            // With no medium square thumbnail any earlier load is cleared.
            if (stream.thumbnails != null && stream.thumbnails.mediumSquare != null) {
                GlideApp.with(getContext()).load(stream.thumbnails.mediumSquare).into(mThumbnailImageView);
            } else {
                GlideApp.with(getContext()).clear(mThumbnailImageView);
            }
            // Exactly one badge shows for a stream: the live badge when it is online, the video
            // badge for a recording.
            if (stream.isOnline) {
                mLiveStreamIndicator.setVisibility(View.VISIBLE);
                mVideoIndicator.setVisibility(View.GONE);
            } else {
                mLiveStreamIndicator.setVisibility(View.GONE);
                mVideoIndicator.setVisibility(View.VISIBLE);
            }
        } else if (mediaData instanceof Post) {
            Post post = (Post) mediaData;
            // Posts never show the live badge. Only album media, checked below, changes the
            // thumbnail and the video indicator.
            mLiveStreamIndicator.setVisibility(View.GONE);
            if (post.media != null && post.getMedia() != null) {
                PostMedia media = post.getMedia();
                if (media instanceof AlbumMedia) {
                    AlbumMedia albumMedia = (AlbumMedia) media;
                    // Every link down to the first album item's medium thumbnail is null-checked,
                    // and an empty data array is rejected. If any link is missing, the image view
                    // is cleared so it does not keep the previously loaded picture.
                    if (albumMedia.content != null && albumMedia.content.data != null && albumMedia.content.data.length > 0 && albumMedia.content.data[0] != null &&
                            albumMedia.content.data[0].thumbnails != null && albumMedia.content.data[0].thumbnails.medium != null) {
                        GlideApp.with(getContext())
                                .load(albumMedia.content.data[0].thumbnails.medium)
                                .into(mThumbnailImageView);
                    } else {
                        GlideApp.with(getContext()).clear(mThumbnailImageView);
                    }
                    mVideoIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            // No view is changed in this case; only mData has been replaced above.
            DLog.i("Media instanceof unclear");
        }
    }
}
