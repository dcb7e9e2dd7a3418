/*
 * Wraps a rounded avatar image and an edit icon that is hidden until showEditOption is called.
 * setAvatar either loads a URL with Glide, falling back to the default avatar, or sets a drawable
 * directly. The border setters pass straight through to the rounded image.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Round avatar with an edit badge that is shown for the member's own avatar.
 */
public class EditableAvatarView extends FrameLayout {

    private RoundedImageView mAvatarImage;
    private ImageView mEditIcon;

    public EditableAvatarView(Context context) {
        super(context);
        initView();
    }

    public EditableAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditableAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.editable_avatar_view, this);
        mAvatarImage = findViewById(R.id.editable_avatar_view_image);
        mEditIcon = findViewById(R.id.editable_avatar_view_edit_icon);
        // Hidden by default so only callers that show the member's own avatar reveal it.
        mEditIcon.setVisibility(GONE);
    }

    public void setAvatar(String url) {
        // The default avatar is shown while the image loads and stays if the load fails.
        GlideApp.with(this)
                .load(url)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(mAvatarImage);
    }

    public void setAvatar(Drawable drawable) {
        mAvatarImage.setImageDrawable(drawable);
    }

    public Drawable getDrawable() {
        // Returns whatever is on screen at the moment, which may still be the placeholder while a
        // URL is loading.
        return mAvatarImage.getDrawable();
    }

    public void showEditOption() {
        mEditIcon.setVisibility(VISIBLE);
    }

    public void hideEditOption() {
        mEditIcon.setVisibility(GONE);
    }

    public void setBorderColor(int color) {
        mAvatarImage.setBorderColor(color);
    }

    public void setBorderWidth(float width) {
        mAvatarImage.setBorderWidth(width);
    }
}
