/*
 * Bottom sheet whose layout holds a single container that callers fill once the view exists. The
 * listener set through setOnFragmentInitializationCompleteListener runs at the end of
 * onViewCreated. By then onCreateView has found the container, so addView calls made from that
 * callback land in the inflated layout.
 */
package com.dalrador.androidnative.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet that shows a content options view. The caller sets a FragmentInitializationCompleteListener,
 * which is called once the sheet's view exists, and adds its options view from there with addView.
 */
public class ContentOptionsDialogFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView and null until then, so addView works only after the sheet's view has
     * been created.
     */
    private LinearLayout mContainer;
    private FragmentInitializationCompleteListener mInitializationCompleteListener;

    public static ContentOptionsDialogFragment newInstance() {
        return new ContentOptionsDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_options_dialog_fragment, container, false);
        mContainer = view.findViewById(R.id.content_options_dialog_fragment_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a listener set before the view is created gets called; one set later is never
        // invoked for this view.
        if (mInitializationCompleteListener != null) {
            mInitializationCompleteListener.onInitializationComplete();
        }
    }

    public void setOnFragmentInitializationCompleteListener(FragmentInitializationCompleteListener listener) {
        mInitializationCompleteListener = listener;
    }

    public void addView(View view) {
        mContainer.addView(view);
    }
}
