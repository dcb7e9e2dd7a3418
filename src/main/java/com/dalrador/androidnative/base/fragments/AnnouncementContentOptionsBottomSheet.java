/*
 * Inflates a layout with an edit row and a delete row. A tap on either row makes one call on the
 * registered listener and then closes the sheet. The listener comes in through the setter, not the
 * constructor, and may be missing.
 */
package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrador.androidnative.base.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with the edit and delete actions for one announcement. The sheet only reports the
 * choice; the listener acts on it.
 */
public class AnnouncementContentOptionsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Both methods take no arguments, so the listener must already know which announcement the
     * sheet was opened for.
     */
    public interface AnnouncementContentOptionsCallbackListener {
        void onEditAnnouncementSelected();

        void onDeleteAnnouncementSelected();
    }

    private FrameLayout mEditView;
    private FrameLayout mDeleteView;

    /**
     * Null until the setter runs. Nothing stores it in the arguments bundle, so a sheet that the
     * system recreates starts without one.
     */
    private AnnouncementContentOptionsCallbackListener mListener;

    public AnnouncementContentOptionsBottomSheet() {
    }

    public static AnnouncementContentOptionsBottomSheet newInstance() {
        return new AnnouncementContentOptionsBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.announcement_content_options_bottom_sheet, container, false);

        mEditView = rootView.findViewById(R.id.announcement_content_options_bottom_sheet_edit_view);
        mDeleteView = rootView.findViewById(R.id.announcement_content_options_bottom_sheet_delete_view);

        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is dropped, but the sheet still closes below.
                if (mListener != null) {
                    mListener.onEditAnnouncementSelected();
                }

                dismiss();
            }
        });

        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteAnnouncementSelected();
                }

                dismiss();
            }
        });

        return rootView;
    }

    /**
     * May be called before or after onCreateView, since each click handler reads the field at the
     * moment of the tap.
     */
    public void setAnnouncementContentOptionsCallbackListener(AnnouncementContentOptionsCallbackListener listener) {
        mListener = listener;
    }
}
