/*
 * Each constructor ends in initView, which inflates the row layout into this FrameLayout, finds
 * the avatar and name views, and installs one click listener for the row's lifetime. The two
 * setData overloads fill those views and set mMembership. The listener reads mMembership at tap
 * time, so a tap reports whichever account was set last.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.AccountSwitcherAccountSelectedListener;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * One row of the account switcher: avatar and name of an account the member can act as. A tap
 * hands the row's membership to the listener; a community row hands null.
 */
public class AccountSwitcherAccountView extends FrameLayout {

    private RoundedImageView mAvatarImage;
    private TextView mDisplayNameText;

    /**
     * Null for a community row or before any setData; in both cases the listener receives null.
     */
    private DalradorMembership mMembership;
    private AccountSwitcherAccountSelectedListener mListener;

    public AccountSwitcherAccountView(Context context) {
        super(context);
        initView();
    }

    public AccountSwitcherAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AccountSwitcherAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.account_switcher_account_view, this);
        // Set after super has applied the XML attributes, so this selector replaces any background
        // given in the layout.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mAvatarImage = findViewById(R.id.account_switcher_account_view_avatar);
        mDisplayNameText = findViewById(R.id.account_switcher_account_view_display_name_text);

        // Taps before a listener is set are ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAccountSelected(mMembership);
                }
            }
        });
    }

    /**
     * Shows a member or page account. A null membership is ignored.
     */
    public void setData(DalradorMembership membership) {
        if (membership == null) {
            return;
        }

        // Stored even when its inner membership is null; in that case the name and avatar keep
        // whatever the row showed before.
        mMembership = membership;

        if (membership.membership != null) {
            mDisplayNameText.setText(membership.membership.displayName);
            loadAvatar(membership.membership.getSmallAvatar());
        }
    }

    /**
     * Shows the community itself, for members who can act as it. A null community is ignored.
     */
    public void setData(Community community) {
        if (community == null) {
            return;
        }

        // Cleared so that a row which showed a member account now reports null on tap.
        mMembership = null;
        mDisplayNameText.setText(community.name);
        loadAvatar(Dalrador.getCommunityAvatar());
    }

    private void loadAvatar(String url) {
        // The default avatar stands in while the image loads and when loading fails.
        GlideApp.with(getContext())
                .load(url)
                .priority(Priority.HIGH)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(mAvatarImage);
    }

    public void setAccountSwitcherAccountSelectedListener(AccountSwitcherAccountSelectedListener listener) {
        mListener = listener;
    }
}
