/*
 * Fills a content-options dialog with one clickable row per upload option returned by
 * UploadFileContentOptionsUtils.getContentOptions(), in the order returned. The
 * fragment-and-params constructor stores the dialog fragment and a weak reference to its activity,
 * then builds the rows. Clicking a row calls the matching camera or gallery method only when that
 * activity is a DriveActivity, and then dismisses the dialog in every case.
 */
package com.dalrador.androidnative.core.views.contentoptions;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.activities.DriveActivity;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.util.UploadFileContentOptionsUtils;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.core.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UploadFileContentOptionsView extends ContentOptionsView {



    private HashMap<String, Object> mParams;
    /**
     * Held weakly so the rows do not keep the activity alive; get() may return null, which simply
     * fails the instanceof checks in the click handlers.
     */
    private WeakReference<FragmentActivity> mActivity;
    private ContentOptionsDialogFragment mFragment;

    private final int REQUEST_PERMISSION_STORAGE = 0;

    /**
     * Builds no rows and leaves the fragment, activity and params unset, so dismissFragment can
     * only be used on views made with the other constructor.
     */
    public UploadFileContentOptionsView(Context context) {
        super(context);
    }

    public UploadFileContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());
        createOptionViews();
    }

    public void dismissFragment() {
        mFragment.dismiss();
    }

    private void createOptionViews() {
        for (UploadFileContentOptionsUtils.UploadFileContentOptions contentOption: UploadFileContentOptionsUtils.getContentOptions()) {
            switch (contentOption) {
                case TAKE_PHOTO:
                    ContentOptionView takePhotoView = new ContentOptionView(mFragment.getContext());
                    takePhotoView.setTitle(getContext().getString(R.string.action_take_new_photo_or_video));
                    takePhotoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActivity.get() instanceof DriveActivity) {
                                ((DriveActivity) mActivity.get()).checkPermissionsForCamera();
                            }
                            // Dismissal happens even when the activity is not a DriveActivity, so
                            // the dialog closes after any choice.
                            mFragment.dismiss();
                        }
                    });

                    addView(takePhotoView);
                    break;
                case CHOOSE_PHOTO:
                    ContentOptionView choosePhotoView = new ContentOptionView(mFragment.getContext());
                    choosePhotoView.setTitle(getContext().getString(R.string.drive__drive_list__upload_file__chose_existing_photo_or_video_button_title));
                    choosePhotoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActivity.get() instanceof DriveActivity) {
                                ((DriveActivity) mActivity.get()).openGalleryForResult(RequestCodes.SELECT_MEDIA.getCode());
                            }
                            mFragment.dismiss();
                        }
                    });
                    addView(choosePhotoView);
                    break;
                // Any other option value produces no row.
                default:
                    break;
            }
        }
    }



}
