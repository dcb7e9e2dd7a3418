/*
 * Shows a drive file either as its strict thumbnail, loaded with Glide and center-cropped over a
 * grey placeholder, or as a text tile with its upper-cased extension when there is no thumbnail
 * URL. Each call sets the visibility of both child views, so a reused view switches cleanly
 * between the two forms.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.DriveFile;
import com.dalrador.androidnative.core.request.GlideApp;

/**
 * Thumbnail of a drive file: its image thumbnail when it has one, otherwise a tile with the file's
 * extension.
 */
public class DriveFileThumbnailView extends FrameLayout {

    private ImageView mThumbnailImage;
    private TextView mExtensionText;

    public DriveFileThumbnailView(Context context) {
        super(context);
        initView();
    }

    public DriveFileThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DriveFileThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.drive_file_thumbnail_view, this);
        mThumbnailImage = findViewById(R.id.drive_file_thumbnail_view_image);
        mExtensionText = findViewById(R.id.drive_file_thumbnail_view_extension_text);
    }

    public void setData(DriveFile driveFile) {
        // A null file leaves whatever the view showed before.
        if (driveFile == null) {
            return;
        }

        String thumbnail = null;
        // Either level of the image data may be missing; in both cases the view falls back to the
        // extension tile.
        if (driveFile.images != null && driveFile.images.thumbnails != null) {
            thumbnail = driveFile.images.thumbnails.strict;
        }

        // An empty URL counts as no thumbnail.
        if (thumbnail != null && !thumbnail.isEmpty()) {
            mExtensionText.setVisibility(GONE);
            mThumbnailImage.setVisibility(VISIBLE);
            GlideApp.with(this)
                    .load(thumbnail)
                    .placeholder(R.color.placeholder_grey)
                    .centerCrop()
                    .into(mThumbnailImage);
        } else {
            mThumbnailImage.setVisibility(GONE);
            mExtensionText.setVisibility(VISIBLE);
            mExtensionText.setText(getExtension(driveFile.name));
        }
    }

    /**
     * Returns the text after the last dot in upper case, for example "report.final.pdf" gives
     * "PDF". A null name, a name with no dot or one ending in a dot, such as "notes.", gives an
     * empty tile.
     */
    private String getExtension(String name) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) {
                // toUpperCase without arguments uses the device's default locale.
                return name.substring(dot + 1).toUpperCase();
            }
        }
        return "";
    }
}
