/*
 * Adds the same three rows every time, in a fixed order. Each row is built by one helper that
 * pairs a title string with a request code. Nothing is read from the params.
 */
package com.dalrador.androidnative.base.views.contentoptions;

import android.content.Context;
import android.view.View;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.ActivityResultCallbackListener;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.core.views.ContentOptionsView;

import java.util.HashMap;

/**
 * Options sheet for editing the member's own profile: account information, profile photo and
 * cover photo. Each row hands its request code to the listener, whose screen starts the matching
 * activity for a result.
 */
public class ProfileEditContentOptionsView extends ContentOptionsView {
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;
    private ActivityResultCallbackListener mActivityResultCallbackListener;

    public ProfileEditContentOptionsView(Context context) {
        super(context);
    }

    /**
     * The rows do not depend on the membership in params, so it is not read.
     */
    public ProfileEditContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        createOptionViews();
    }

    /**
     * With no listener set, every row tap is just a dismiss.
     */
    public void setActivityResultCallbackListener(ActivityResultCallbackListener listener) {
        mActivityResultCallbackListener = listener;
    }

    /**
     * Rows appear in the order of these calls: account information, profile photo, then cover
     * photo.
     */
    private void createOptionViews() {
        addOptionView(R.string.content_options_edit_account_information, RequestCodes.EDIT_ACCOUNT_INFO);
        addOptionView(R.string.content_options_change_profile_photo, RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP);
        addOptionView(R.string.content_options_change_cover_photo, RequestCodes.SELECT_COVER_PHOTO_AND_CROP);
    }

    /**
     * requestCode is final so the anonymous click listener can capture it. Each row therefore
     * keeps its own code.
     */
    private void addOptionView(int titleRes, final RequestCodes requestCode) {
        ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
        optionView.setTitle(getContext().getString(titleRes));
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityResultCallbackListener != null) {
                    mActivityResultCallbackListener.onItemTriggerForActivityResult(requestCode);
                }
                // Runs whether or not a listener was set, so a tap always closes the sheet.
                mFragment.dismiss();
            }
        });
        addView(optionView);
    }
}
