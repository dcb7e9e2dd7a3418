/*
 * Shows an album as a bordered card with two thumbnails, the album name and an item count, and
 * sends taps to the right screen. The constructors build the layout and attach listeners through
 * initView, and setData then binds an AlbumMedia, loading both thumbnails with Glide and showing a
 * play icon over video items. Every listener reads the album stored by setData when it is tapped,
 * so taps do nothing until a non-null album has been bound. Tapping a thumbnail opens that single
 * item in a photo or video viewer, while tapping the rest of the card opens the album's detail
 * screen.
 */
package com.dalrador.androidnative.base.views.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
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

public class AlbumMediaDoubleView extends MediaView {

    /**
     * Album last bound by setData, replaced only by a non-null argument. Every click listener
     * reads it at tap time, so a rebind changes where later taps go.
     */
    private AlbumMedia mAlbumMedia;

    private ImageView mAlbumImage;
    private ImageView mAlbumImage2;
    private TextView mAlbumTitle;
    private TextView mAlbumContentCount;

    private ImageView mAlbumImageVideoIcon;
    private ImageView mAlbumImage2VideoIcon;

    // Passed id of post
    private int mPostId = -1;

    /**
     * Every constructor calls initView after super, so instances made in code and instances
     * inflated from XML get the same children, styling and listeners.
     */
    public AlbumMediaDoubleView(Context context) {
        super(context);
        initView();
    }

    @SuppressWarnings("unused")
    public AlbumMediaDoubleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressWarnings("unused")
    public AlbumMediaDoubleView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }

    private void initView() {
        // Inflation must come first, because the findViewById lookups below can only find children
        // that the inflated layout has attached to this view.
        inflate(getContext(), R.layout.album_media_double_view, this);

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setClickable(true);

        // One density-independent pixel of padding on each side, truncated to whole pixels. With
        // mDensity 2.75 each side gets (int) 2.75 = 2 px, and any density below 1 gives 0.
        setPadding((int) (1 * Dalrador.mDensity),
                (int) (1 * Dalrador.mDensity),
                (int) (1 * Dalrador.mDensity),
                (int) (1 * Dalrador.mDensity)
        );

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));

        mAlbumImage = findViewById(R.id.album_media_thumbnail);
        mAlbumImage2 = findViewById(R.id.album_media_thumbnail_2);
        mAlbumImageVideoIcon = findViewById(R.id.album_double_media_thumbnail_video_icon);
        mAlbumImage2VideoIcon = findViewById(R.id.album_double_media_thumbnail_2_video_icon);

        // Each thumbnail has its own listener and so consumes its own taps: tapping a thumbnail
        // opens that item instead of firing the card-wide listener set below.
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

        mAlbumTitle = findViewById(R.id.album_media_title);
        mAlbumContentCount = findViewById(R.id.album_media_item_count);

        // A tap on the card opens the album detail screen. The group id is -1 when there is no
        // group, and the timeline flag is set only when there is neither group nor author. For
        // example, no group and no author gives (-1, true), and group 7 gives (7, false) whatever
        // the author.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Media of any other type is ignored, so the view keeps whatever it showed before.
        if (media instanceof AlbumMedia) {
            setData((AlbumMedia) media);
        }
    }

    public void setData(AlbumMedia albumMedia) {
        // A null album leaves the whole previous binding in place. Each thumbnail slot is loaded
        // only when its large thumbnail exists.
        if (albumMedia != null) {
            mAlbumMedia = albumMedia;
            if (albumMedia.getFirstLargeThumbnailImage() != null) {
                // A NullPointerException while starting the Glide load is logged rather than
                // thrown, so the other slot, the title and the count are still bound.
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
                    if(firstAlbumContent.isVideo) {
                        mAlbumImageVideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mAlbumImageVideoIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (albumMedia.getSecondLargeThumbnailImage() != null) {
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getSecondLargeThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage2);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving second large thumbnail image.");
                }

                //Set the play icon on top of video thumbnails
                AlbumContent secondAlbumContent = albumMedia.getSecondAlbumContent();
                if (secondAlbumContent != null) {
                    if(secondAlbumContent.isVideo) {
                        mAlbumImage2VideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mAlbumImage2VideoIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without a second thumbnail, clearing cancels any pending load for that slot and
                // releases its image, and the play icon is hidden, so a reused card does not keep
                // the previous album's second item.
                GlideApp.with(getContext()).clear(mAlbumImage2);
                mAlbumImage2VideoIcon.setVisibility(View.GONE);
            }
            mAlbumTitle.setText(albumMedia.name);
            // The total both picks the plural form and fills in the number. In English, 1 selects
            // the singular form, and 12 selects the plural form with 12 inserted.
            mAlbumContentCount.setText(getResources().getQuantityString(R.plurals.album_item_count, albumMedia.total, albumMedia.total));
        }
    }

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
