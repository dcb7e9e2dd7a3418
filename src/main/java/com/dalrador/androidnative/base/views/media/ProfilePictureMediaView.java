/*
 * Shows a profile picture's large avatar in an ImageView, and a tap on the image opens the
 * original avatar in ImageDetailActivity. setData stores the model that openImageDetail reads at
 * tap time, and it hides the image when there is no large avatar URL.
 */
package com.dalrador.androidnative.base.views.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.ProfilePicture;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.views.MediaView;

public class ProfilePictureMediaView extends MediaView {

    private ProfilePicture mData;

    private ImageView mImageView;

    public ProfilePictureMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ProfilePictureMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProfilePictureMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void openImageDetail() {

        // Taps before any bind, or after a bind with no avatar, do nothing.
        if (mData == null || mData.avatar == null) {
            return;
        }

        getContext().startActivity(ImageDetailActivity.newIntent(
                getContext(),
                mData.avatar.original
        ));

    }

    private void initView() {

        inflate(getContext(), R.layout.profile_picture_media_view, this);

        mImageView = findViewById(R.id.profile_picture_media_view_image);
        // The listener sits on the image rather than on this view, so taps count only while the
        // image is visible.
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageDetail();
            }
        });

    }

    @Override
    public void setData(PostMedia postMedia) {

        if (postMedia instanceof ProfilePicture) {
            setData((ProfilePicture)postMedia);
        }

    }

    public void setData(ProfilePicture profilePicture) {

        // Stored before the checks, so even a null or avatar-less picture replaces the earlier
        // binding for the click handler.
        mData = profilePicture;

        if (mData == null || mData.avatar == null ||
                mData.avatar.large == null || mData.avatar.large.isEmpty()) {

            mImageView.setVisibility(GONE);
            return;

        }

        // Glide shows the grey colour while loading and on failure, so the image stays visible
        // either way.
        GlideApp
                .with(getContext())
                .load(mData.avatar.large)
                .placeholder(R.color.placeholder_grey)
                .error(R.color.placeholder_grey)
                .into(mImageView);

        mImageView.setVisibility(VISIBLE);

    }

    @Override
    public void enableMediaStyle() {

    }

    @Override
    public void enableClickListener() {

    }

}
