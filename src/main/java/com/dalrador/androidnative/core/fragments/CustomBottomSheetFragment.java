/*
 * Builds a Material bottom sheet whose title and option rows are set up through chained setters
 * before it is shown. setTitle, setData and addOption only store values or create
 * CustomBottomSheetOptionView objects. onCreate makes the view model; onCreateView then inflates
 * the layout, pushes the stored title and data into that view model, and attaches every stored
 * option view to the container. Data given to setData also reaches any option views already
 * created, and options added later get the current data when they are made.
 */
package com.dalrador.androidnative.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.CustomBottomSheetOption;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.views.CustomBottomSheetOptionView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomBottomSheetFragment extends BottomSheetDialogFragment {

    // Views
    private TextView mTitleTextView;
    private LinearLayout mOptionsContainer;
    /**
     * Created by the first addOption call; it stays null if no option is added, and then
     * onCreateView adds no rows.
     */
    private ArrayList<CustomBottomSheetOptionView> mOptionViews;

    /**
     * Created in onCreate, which the fragment lifecycle runs before onCreateView, so the uses in
     * onCreateView depend on that order.
     */
    private CustomBottomSheetViewModel mViewModel;

    // Properties
    private String mTitleText;
    /**
     * Handed to each option view and to the view model; it may be any object, and it is null until
     * setData is called.
     */
    private Object mData;
    //-----------------------------------

    public static CustomBottomSheetFragment newInstance() {
        // The instance starts with no title, data or options; callers configure it with the
        // chained setters before showing it.
        return new CustomBottomSheetFragment();
    }

    //-----------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.custom_bottom_sheet_fragment, container, false);

        mTitleTextView = view.findViewById(R.id.custom_bottom_sheet_title);
        mOptionsContainer = view.findViewById(R.id.custom_bottom_sheet_option_container);

        AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(getContext());
        if(appCompatActivity != null) {
            // The observer is tied to the fragment's lifecycle, not the activity's. It is
            // registered before setTitle below. Without an AppCompatActivity no observer exists
            // and the title is never shown.
            mViewModel.getTitle().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String val) {
                    mTitleTextView.setText(val);
                }
            });
        }

        // A title or data set before the view exists is only applied here, so a later setTitle
        // call does not change a sheet that is already built.
        mViewModel.setTitle(mTitleText);
        mViewModel.setData(mData);

        if(mOptionViews != null) {
            for(CustomBottomSheetOptionView optionView : mOptionViews) {
                // When the view is rebuilt, an option view can still belong to the old container.
                // A View that already has a parent cannot be added to another ViewGroup, so it is
                // detached first.
                if(optionView.getParent() != null) {
                    ((ViewGroup) optionView.getParent()).removeView(optionView);
                }
                mOptionsContainer.addView(optionView);
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new CustomBottomSheetViewModel();
    }

    //-----------------------------------

    // Getters and Setters

    public CustomBottomSheetFragment setTitle(String title) {
        mTitleText = title;
        return this;
    }

    /**
     * Stores the data and passes it to every option view created so far; options added later pick
     * it up in addOption.
     */
    public CustomBottomSheetFragment setData(Object data) {
        this.mData = data;

        if(mOptionViews != null) {
            if(mOptionViews.size() > 0) {
                for (CustomBottomSheetOptionView optionView : mOptionViews) {
                    optionView.setData(data);
                }
            }
        }

        return this;
    }

    public CustomBottomSheetFragment addOption(Context context, CustomBottomSheetOption option) {

        if(mOptionViews == null) {
            mOptionViews = new ArrayList<>();
        }

        // Each option view also gets this fragment and the data stored at this moment, which is
        // null if setData has not been called yet.
        CustomBottomSheetOptionView optionView = new CustomBottomSheetOptionView(context)
                .setCustomBottomSheetOption(option)
                .setData(mData)
                .setBottomSheetFragment(this);

        mOptionViews.add(optionView);

        return this;
    }

    public CustomBottomSheetFragment addOptions(Context context, List<CustomBottomSheetOption> options) {
        // A null or empty list leaves the options unchanged and still returns this for chaining.
        if (options == null || options.size() == 0) {
            return this;
        }
        for (CustomBottomSheetOption cbo : options) {
            addOption(context, cbo);
        }
        return this;
    }

    /**
     * Same as the list overload: a null or empty array adds nothing.
     */
    public CustomBottomSheetFragment addOptions(Context context, CustomBottomSheetOption[] options) {
        if (options == null || options.length == 0) {
            return this;
        }
        for (CustomBottomSheetOption cbo : options) {
            addOption(context, cbo);
        }
        return this;
    }

}
