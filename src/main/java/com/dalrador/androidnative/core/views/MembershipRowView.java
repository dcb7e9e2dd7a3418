/*
 * Shows one membership as a row with a display name, an optional title and an avatar. The
 * constructors only inflate the layout and cache its three child views, so setData can be called
 * repeatedly to rebind the same row.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.HiddenProfileFieldsUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class MembershipRowView extends FrameLayout {

    private TextView mDisplayNameText;
    private TextView mTitleText;
    private RoundedImageView mAvatarView;

    public MembershipRowView(Context context) {
        super(context);
        initView(context);
    }

    public MembershipRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MembershipRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.membership_row_view, this);

        // init views
        mDisplayNameText = this.findViewById(R.id.membership_display_name);
        mTitleText = this.findViewById(R.id.membership_title);
        mAvatarView = this.findViewById(R.id.membership_avatar);
    }

    /**
     * A null membership is ignored, leaving whatever the row showed before.
     */
    public void setData(Membership membership) {
        if (membership != null) {
            mDisplayNameText.setText(membership.displayName);

            // check if title should be hidden based on app config
            if (!membership.title.equals("") && HiddenProfileFieldsUtils.isProfileTitleShown()) {
                mTitleText.setText(membership.title);
                mTitleText.setVisibility(VISIBLE);
            } else {
                mTitleText.setVisibility(GONE);
            }
            // Glide loads only a non-empty large avatar URL and shows default_avatar until the
            // image arrives; without a URL, the avatar view is left unchanged.
            if (membership.avatar != null && membership.avatar.large != null && (!membership.avatar.large.isEmpty())) {
                // load the avatar image into the view
                GlideApp.with(this.getContext())
                        .load(membership.avatar.large)
                        .placeholder(R.drawable.default_avatar)
                        .into(mAvatarView);
            }
        }
    }
}
