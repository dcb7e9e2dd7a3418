/*
 * Bottom sheet that lists quantity choices as tappable rows followed by one "custom" row, and
 * reports taps through QuantitySelectorBottomSheetCallback. The caller fills choices, callback and
 * current selection through the setters. onCreateView then builds one
 * QuantitySelectorBottomSheetView per choice and highlights the selected row, or the custom row if
 * no listed choice matched. Tapping a row only calls the callback; closing the sheet is left to
 * the caller.
 */
package com.dalrador.androidnative.drundstore.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.drundstore.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class QuantitySelectorBottomSheet extends BottomSheetDialogFragment {

    public interface QuantitySelectorBottomSheetCallback {
        void clickedChoice(String text);
        void clickedCustom();
    }

    /**
     * Created through getInstance(). Choices, callback and selection are passed by setters and
     * read in onCreateView, so set them before the sheet is shown. A sheet the system recreates
     * has none of them, so it closes itself in onCreate.
     */
    public QuantitySelectorBottomSheet() { }

    /**
     * Starts empty, so a sheet built without setChoices renders only the custom row.
     */
    private List<String> mChoices = new ArrayList<>();
    private QuantitySelectorBottomSheetCallback mCallback;
    private String mSelectedText;
    /**
     * Highlights the custom row only when no listed choice matched mSelectedText.
     */
    private boolean mIsCustomSelected;

    public static QuantitySelectorBottomSheet getInstance() {
        return new QuantitySelectorBottomSheet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.quantity_selector_bottom_sheet, container);
        LinearLayout linearLayout = root.findViewById(R.id.quantity_selector_bottom_sheet_linear_layout_list);

        boolean isListSelected = false;
        // Each choice becomes a row whose click passes that choice's exact text back. The listener
        // can capture the loop variable because it is effectively final in an enhanced for.
        for (String choice : mChoices) {
            QuantitySelectorBottomSheetView quantitySelectorBottomSheetView = new QuantitySelectorBottomSheetView(getContext());
            quantitySelectorBottomSheetView.setChoiceText(choice);
            quantitySelectorBottomSheetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.clickedChoice(choice);
                    }
                }
            });

            // Uses an exact string match: with choices ["1", "2", "5"] and selected text "2", only
            // the second row gets the black_50 background, and isListSelected becomes true.
            if (mSelectedText != null && mSelectedText.equals(choice)) {
                if (getContext() != null && getContext().getResources() != null) {
                    isListSelected = true;
                    quantitySelectorBottomSheetView.setBackgroundColor(getContext().getResources().getColor(R.color.black_50));
                }
            }

            linearLayout.addView(quantitySelectorBottomSheetView);
        }

        // The custom row is always appended last, after all choices.
        String customTitle = getString(R.string.store__listing__quantity_selector_bottom_sheet_custom_title);
        QuantitySelectorBottomSheetView quantitySelectorBottomSheetView = new QuantitySelectorBottomSheetView(getContext());
        quantitySelectorBottomSheetView.setChoiceText(customTitle);
        quantitySelectorBottomSheetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.clickedCustom();
                }
            }
        });

        // A matching list row takes priority over the custom flag, so the custom row and a list
        // row are never both highlighted.
        if (mIsCustomSelected && !isListSelected) {
            if (getContext() != null && getContext().getResources() != null) {
                quantitySelectorBottomSheetView.setBackgroundColor(getContext().getResources().getColor(R.color.black_50));
            }
        }

        linearLayout.addView(quantitySelectorBottomSheetView);
        linearLayout.refreshDrawableState();

        return root;
    }

    /**
     * Stores the caller's list reference itself, so changes the caller makes before onCreateView
     * show up in the sheet.
     */
    public void setChoices(List<String> choices, QuantitySelectorBottomSheetCallback callback) {
        mChoices = choices;
        mCallback = callback;
    }

    /**
     * Choosing a specific text clears the custom flag; call setCustomAsSelected afterwards to set
     * it again.
     */
    public void setSelectedText(String text) {
        mIsCustomSelected = false;
        mSelectedText = text;
    }

    /**
     * Leaves mSelectedText as it is; if that text still matches a choice, that row is highlighted
     * instead of the custom one.
     */
    public void setCustomAsSelected(boolean isCustomSelected) {
        mIsCustomSelected = isCustomSelected;
    }
}
