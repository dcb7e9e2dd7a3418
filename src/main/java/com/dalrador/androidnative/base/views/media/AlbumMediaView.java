/*
 * Shows an album as a bordered card with three thumbnail tiles, the album name, an item count and
 * a "+N" overlay for items beyond the third, and sends taps to the right screen. initView builds
 * the layout and attaches listeners. setData binds an AlbumMedia, loading each tile with Glide,
 * toggling play icons and showing the overlay when the paginated count exceeds three. Listeners
 * read the album and post id stored by the setters at tap time, so nothing opens before setData
 * receives a non-null album, and setPostId has to come before a tap on the third tile for a real
 * post id to be passed. The first two tiles open their item, the third opens either its item or
 * the album's content browser, and the rest of the card opens album detail.
 */
package com.dalrador.androidnative.base.views.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.base.activities.AlbumDetailActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.AlbumMedia;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.MediaView;

public class AlbumMediaView extends MediaView {

    /**
     * Album last bound by setData, read by every click listener at tap time.
     */
    private AlbumMedia mAlbumMedia;

    private ImageView mAlbumImage;
    private ImageView mAlbumImage2;
    private ImageView mAlbumImage3;
    private TextView mAlbumTitle;
    private TextView mAlbumContentCount;
    /**
     * Label and frame for the "+N" overlay on the third tile. setData always shows or hides both
     * together.
     */
    private TextView mAlbumRemainingItemsCount;
    private FrameLayout mAlbumRemainingItemsOverlay;

    /**
     * Play-icon overlays exist only for the first two tiles, so the third tile never shows one.
     */
    private ImageView mAlbumImageVideoIcon;
    private ImageView mAlbumImage2VideoIcon;

    // Passed id of post
    private int mPostId = -1;

    public AlbumMediaView(Context context) {
        super(context);
        initView();
    }

    @SuppressWarnings("unused")
    public AlbumMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressWarnings("unused")
    public AlbumMediaView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.album_media_view, this);

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // One density-independent pixel of padding per side, truncated to whole pixels. For
        // example, mDensity 1.5 gives 1 px.
        setPadding((int) (1 * Dalrador.mDensity),
                (int) (1 * Dalrador.mDensity),
                (int) (1 * Dalrador.mDensity),
                (int) (1 * Dalrador.mDensity)
        );

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));

        mAlbumImage = findViewById(R.id.album_media_thumbnail);
        mAlbumImage2 = findViewById(R.id.album_media_thumbnail_2);
        mAlbumImage3 = findViewById(R.id.album_media_thumbnail_3);
        mAlbumImageVideoIcon = findViewById(R.id.album_media_thumbnail_video_icon);
        mAlbumImage2VideoIcon = findViewById(R.id.album_media_thumbnail_2_video_icon);

        // Tile listeners consume their own taps, so tapping a tile does not also fire the
        // card-wide listener.
        mAlbumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlbumMedia != null && mAlbumMedia.getFirstAlbumContent() != null) {
                    openDetailForContent(mAlbumMedia.getFirstAlbumContent());
                }
            }
        });

        mAlbumImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlbumMedia != null && mAlbumMedia.getSecondAlbumContent() != null) {
                    openDetailForContent(mAlbumMedia.getSecondAlbumContent());
                }
            }
        });

        mAlbumImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the paginator reports more than three items, the third tile opens the
                // content browser starting at index 3 instead of showing the third item. Otherwise
                // it opens the third item directly, if that item exists.
                if (mAlbumMedia != null) {
                    // This entry test reads content.paginator.count, while the overload choice
                    // below and the overlay use getPaginatorDataCount(). The two are read
                    // separately.
                    if (mAlbumMedia.content != null
                            && mAlbumMedia.content.paginator != null
                            && mAlbumMedia.content.paginator.count.intValue() > 3) {
                        int groupId = -1;
                        if (mAlbumMedia.group != null) {
                            groupId = mAlbumMedia.group.id;
                        }
                        // Unlike the card-wide listener, the timeline flag here depends only on
                        // the author being absent, even when a group is set. Group 7 with no
                        // author gives groupId 7 and isTimeline true.
                        boolean isTimeline = mAlbumMedia.author == null;
                        // If paginator count and item count are equal, then go to AlbumContentDetailActivity
                        if (mAlbumMedia.total == mAlbumMedia.getPaginatorDataCount()) {
                            // When total matches the paginated count, for example 10 and 10, this
                            // overload receives (id, 3, 10, isTimeline, groupId). Otherwise, for
                            // example total 10 with count 6, the other overload receives (id,
                            // mPostId, 3, 6, groupId, isTimeline). The two overloads take the last
                            // two arguments in opposite order.
                            getContext().startActivity(AlbumContentDetailActivity.newIntent(
                                    getContext(),
                                    mAlbumMedia.id,
                                    3,
                                    mAlbumMedia.total,
                                    isTimeline,
                                    groupId
                            ));
                        } else {
                            // Go to AlbumContentDetailActivity with a different newIntent overload
                            getContext().startActivity(AlbumContentDetailActivity.newIntent(
                                    getContext(),
                                    mAlbumMedia.id,
                                    mPostId,
                                    3,
                                    mAlbumMedia.getPaginatorDataCount(),
                                    groupId,
                                    isTimeline
                            ));
                        }
                    } else if (mAlbumMedia.getThirdAlbumContent() != null) {
                        // With three or fewer paginated items, the third tile behaves like the
                        // other two.
                        openDetailForContent(mAlbumMedia.getThirdAlbumContent());
                    }
                }
            }
        });

        mAlbumTitle = findViewById(R.id.album_media_title);
        mAlbumContentCount = findViewById(R.id.album_media_item_count);
        mAlbumRemainingItemsCount = findViewById(R.id.album_media_remaining_count);
        mAlbumRemainingItemsOverlay = findViewById(R.id.album_media_remaining_count_overlay);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group id is -1 without a group, and the timeline flag is set only when there
                // is neither group nor author. For example, group 7 gives (7, false) whatever the
                // author.
                if (mAlbumMedia != null) {
                    int groupId = -1;
                    boolean isTimeline = false;
                    if (mAlbumMedia.group != null) {
                        groupId = mAlbumMedia.group.id;
                    } else if (mAlbumMedia.author == null) {
                        isTimeline = true;
                    }
                    getContext().startActivity(AlbumDetailActivity.newIntent(
                            getContext(),
                            mAlbumMedia.id,
                            groupId,
                            isTimeline
                    ));
                }
            }
        });
    }

    /**
     * Open the detail view for an AlbumContent object, to be called when a click event is triggered
     * on either of the visible thumbnails
     *
     * @param content The AlbumContent object to open
     */
    private void openDetailForContent(AlbumContent content) {
        // Photos open their original URL in the image viewer. Content that is neither photo nor
        // video, or that has no urls object, opens nothing.
        if (content.isPhoto && content.urls != null) {
            getContext().startActivity(ImageDetailActivity.newIntent(getContext(), content.urls.original));
        } else if (content.isVideo && content.urls != null) {
            String url;
            // Videos prefer the HLS stream URL and fall back to the original file URL. When
            // neither is a non-empty string, no player is started.
            if (content.file != null && content.file.hls != null && content.file.hls.url != null && !content.file.hls.url.isEmpty()) {
                url = content.file.hls.url;
            } else if (content.urls.original != null && !content.urls.original.isEmpty()) {
                url = content.urls.original;
            } else {
                url = "";
            }
            if (!url.isEmpty()) {
                getContext().startActivity(MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(url)));
            }
        }
    }

    @Override
    public void setData(PostMedia media) {
        // Media of any other type is ignored, leaving the previous binding.
        if (media instanceof AlbumMedia) {
            setData((AlbumMedia) media);
        }
    }

    public void setData(AlbumMedia albumMedia) {
        // A null album leaves the previous binding in place. Tile 1 loads the first large
        // thumbnail, tile 2 the first mobile thumbnail and tile 3 the second mobile thumbnail,
        // while tile 2's play icon follows the second album content.
        if (albumMedia != null) {
            mAlbumMedia = albumMedia;
            if (albumMedia.getFirstLargeThumbnailImage() != null) {
                // A NullPointerException while starting the Glide load is logged rather than
                // thrown, so the remaining tiles, overlay and text are still bound.
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getFirstLargeThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving first large thumbnail image.");
                }
                //Set the play icon on top of video thumbnails
                AlbumContent firstAlbumContent = albumMedia.getFirstAlbumContent();
                if (firstAlbumContent != null) {
                    if (firstAlbumContent.isVideo) {
                        mAlbumImageVideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mAlbumImageVideoIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (albumMedia.getFirstMobileThumbnailImage() != null) {
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getFirstMobileThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage2);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving first mobile thumbnail image.");
                }
                //Set the play icon on top of video thumbnails
                AlbumContent secondAlbumContent = albumMedia.getSecondAlbumContent();
                if (secondAlbumContent != null) {
                    if (secondAlbumContent.isVideo) {
                        mAlbumImage2VideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mAlbumImage2VideoIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (albumMedia.getSecondMobileThumbnailImage() != null) {
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getSecondMobileThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage3);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving first mobile thumbnail image.");
                }
            } else {
                // Without a second mobile thumbnail, the pending load is cancelled and the
                // drawable removed, so a reused card does not show the previous album's image in
                // tile 3.
                GlideApp.with(getContext()).clear(mAlbumImage3);
                mAlbumImage3.setImageDrawable(null);
            }

            // The overlay shows only when the paginated data count exceeds the three tiles.
            if (albumMedia.getPaginatorDataCount() > 3) {
                mAlbumRemainingItemsOverlay.setVisibility(VISIBLE);
                mAlbumRemainingItemsCount.setVisibility(VISIBLE);
            } else {
                mAlbumRemainingItemsOverlay.setVisibility(GONE);
                mAlbumRemainingItemsCount.setVisibility(GONE);
            }

            mAlbumTitle.setText(albumMedia.name);
            // The total both picks the plural form and fills in the number. In English, 1 selects
            // the singular form and 12 the plural form.
            mAlbumContentCount.setText(getResources().getQuantityString(R.plurals.album_item_count, albumMedia.total, albumMedia.total));
            // The "+N" label counts the paginated items beyond the three tiles, so 8 gives "+5".
            // With 3 or fewer the label is still set, but it stays hidden by the branch above.
            mAlbumRemainingItemsCount.setText("+" + (albumMedia.getPaginatorDataCount() - 3));
        }
    }

    /**
     * Only the second AlbumContentDetailActivity overload in the third-tile listener passes this
     * value, and it stays -1 until this is called.
     */
    public void setPostId(int mPostId) {
        this.mPostId = mPostId;
    }

    @Override
    public void enableClickListener() {

    }

    @Override
    public void enableMediaStyle() {

    }
}
