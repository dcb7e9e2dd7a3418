/*
 * Shows a web link as a bordered card with an optional thumbnail, title and description, and opens
 * the link's URL with an ACTION_VIEW intent when tapped. setData stores the WebMedia that the
 * click handler reads at tap time. It also shows or hides each part depending on whether its value
 * is present.
 */
package com.dalrador.androidnative.base.views.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.WebMedia;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.views.MediaView;

public class WebMediaView extends MediaView {

    private WebMedia mData;

    private ImageView mThumbnailImage;

    private TextView mTitleLabel;

    private TextView mDescriptionLabel;

    public WebMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public WebMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        inflate(getContext(), R.layout.web_media_view, this);

        // One unit of padding scaled by Dalrador.mDensity on each side keeps the children inside
        // the rounded border; at 2.0 each side gets 2 px.
        setPadding((int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity),
                (int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity));

        setBackground(ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.rounded_border,
                null
        ));

        // Clickability and the listener are set in initView, so each constructor leaves the card
        // tappable.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any bind are ignored.
                if (mData == null) {
                    return;
                }

                // The URL is parsed at tap time and handed to whichever app handles ACTION_VIEW
                // for it.
                getContext().startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(mData.url)
                ));
            }
        });

        mThumbnailImage = findViewById(R.id.web_thumbnail);
        mTitleLabel = findViewById(R.id.web_title);
        mDescriptionLabel = findViewById(R.id.web_description);

    }

    @Override
    public void setData(PostMedia postMedia) {
        if (postMedia instanceof WebMedia) {
            setData((WebMedia)postMedia);
        }
    }

    public void setData(WebMedia webMedia) {

        // A null value keeps the previous link and its parts on screen.
        if (webMedia == null) {
            return;
        }

        mData = webMedia;

        // Missing parts are hidden instead of left empty. A later bind that has them shows them
        // again.
        if (webMedia.getSrcImage() != null) {

            // High priority with a grey placeholder that fills the thumbnail until the image
            // arrives.
            GlideApp
                    .with(getContext())
                    .load(webMedia.getSrcImage())
                    .priority(Priority.HIGH)
                    .placeholder(R.color.placeholder_grey)
                    .into(mThumbnailImage);
            mThumbnailImage.setVisibility(VISIBLE);

        } else {
            mThumbnailImage.setVisibility(GONE);
        }

        if (webMedia.title != null) {
            mTitleLabel.setText(webMedia.title);
            mTitleLabel.setVisibility(VISIBLE);
        } else {
            mTitleLabel.setVisibility(GONE);
        }

        if (webMedia.description != null) {
            mDescriptionLabel.setText(webMedia.description);
            mDescriptionLabel.setVisibility(VISIBLE);
        } else {
            mDescriptionLabel.setVisibility(GONE);
        }

    }

    @Override
    public void enableMediaStyle() {

    }

    /**
     * No-op here; the card's listener is already installed in initView.
     */
    @Override
    public void enableClickListener() {

    }

}
