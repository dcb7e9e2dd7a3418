/*
 * Builds up to two rows from a membership parsed out of the params. A view row appears only when
 * the membership has a non-empty original avatar, and it opens the image detail screen for that
 * avatar. A change row is always added and passes SELECT_PROFILE_PHOTO_AND_CROP to the listener.
 * Each row dismisses the sheet after acting.
 */
package com.dalrador.androidnative.base.views.contentoptions;

import android.content.Context;
import android.view.View;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.ActivityResultCallbackListener;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.core.views.ContentOptionsView;

import java.util.HashMap;

/**
 * Options sheet for the member's own avatar: view it full size, or pick a new one. Picking is
 * handed to the listener, whose screen starts the picker for a result.
 */
public class ProfileAvatarContentOptionsView extends ContentOptionsView {
    private Membership mData;
    private ContentOptionsDialogFragment mFragment;
    /**
     * Values are typed as Object. The "content" entry is cast to String when read, so a value of
     * any other type there throws ClassCastException.
     */
    private HashMap<String, Object> mParams;
    private ActivityResultCallbackListener mActivityResultCallbackListener;

    public ProfileAvatarContentOptionsView(Context context) {
        super(context);
    }

    /**
     * params hold the membership as a JSON string under "content".
     */
    public ProfileAvatarContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;

        if (mParams != null && mParams.containsKey("content")) {
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Membership.class);
        }

        // Runs even when mData is null. The change row does not depend on the membership, so the
        // sheet always has at least that row.
        createOptionViews();
    }

    /**
     * Set this before the change row can be tapped. With no listener, a tap only dismisses the
     * sheet.
     */
    public void setActivityResultCallbackListener(ActivityResultCallbackListener listener) {
        mActivityResultCallbackListener = listener;
    }

    private void createOptionViews() {
        // A null membership, a null avatar or an empty string all skip the view row.
        if (mData != null && mData.getOriginalAvatar() != null && !mData.getOriginalAvatar().isEmpty()) {
            ContentOptionView viewAvatarView = new ContentOptionView(mFragment.getContext());
            viewAvatarView.setTitle(getContext().getString(R.string.content_options_view_profile_photo));
            viewAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the detail screen from this view's context, using the original avatar
                    // URL held by the parsed membership.
                    getContext().startActivity(ImageDetailActivity.newIntent(getContext(), mData.getOriginalAvatar()));
                    mFragment.dismiss();
                }
            });
            addView(viewAvatarView);
        }

        ContentOptionView changeAvatarView = new ContentOptionView(mFragment.getContext());
        changeAvatarView.setTitle(getContext().getString(R.string.content_options_change_profile_photo));
        changeAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityResultCallbackListener != null) {
                    // The request code tells the listener's screen which result to wait for when
                    // it starts the picker.
                    mActivityResultCallbackListener.onItemTriggerForActivityResult(RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP);
                }
                mFragment.dismiss();
            }
        });
        addView(changeAvatarView);
    }
}
