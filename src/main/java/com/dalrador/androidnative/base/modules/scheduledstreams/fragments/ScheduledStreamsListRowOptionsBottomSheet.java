/*
 * Offers edit and delete choices for a row. The host sets the selection interface, and each tap
 * closes the sheet and then reports the choice. The interface is a plain field, not saved state,
 * so a sheet the system recreates has no interface until it is set again; taps then only close the
 * sheet.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.base.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Edit and delete options for one scheduled stream row. The choice goes to the selection
 * interface and the sheet closes.
 */
public class ScheduledStreamsListRowOptionsBottomSheet extends BottomSheetDialogFragment {

    public interface StreamOptionSelectionInterface {
        void onEditSelection();

        void onDeleteSelection();
    }

    private StreamOptionSelectionInterface mStreamOptionSelectionInterface;

    public void setStreamOptionSelectionInterface(StreamOptionSelectionInterface selectionInterface) {
        mStreamOptionSelectionInterface = selectionInterface;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scheduled_streams_list_row_options_bottom_sheet, container, false);

        // dismiss runs before the callback, so the sheet closes whether or not an interface is
        // set.
        view.findViewById(R.id.scheduled_streams_list_row_options_edit).setOnClickListener(v -> {
            dismiss();
            if (mStreamOptionSelectionInterface != null) {
                mStreamOptionSelectionInterface.onEditSelection();
            }
        });

        view.findViewById(R.id.scheduled_streams_list_row_options_delete).setOnClickListener(v -> {
            dismiss();
            if (mStreamOptionSelectionInterface != null) {
                mStreamOptionSelectionInterface.onDeleteSelection();
            }
        });

        return view;
    }
}
