/*
 * Bottom sheet offering two actions on one billing card, set as default and delete. Each action
 * passes the card to the listener given to setCustomBottomSheetListener and then closes the sheet.
 * The card arrives through setData, which may run before the fragment has a context; in that case
 * rendering waits for the dialog's show callback, which calls renderData once a card is set.
 * renderData dims the set-as-default row when the card is already default or has expired, and the
 * click handler refuses that action in the same two cases.
 */
package com.dalrador.androidnative.base.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.interfaces.CustomBottomSheetOptionsSelectedListener;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.util.BillingUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BillingCardsPaymentMethodBottomSheet extends BottomSheetDialogFragment {

    private LinearLayout mParentLayout;
    private FrameLayout mSetAsDefaultView;
    private TextView mSetAsDefaultText;
    private AppCompatImageView mSetAsDefaultIcon;
    private FrameLayout mDeleteCardView;
    private TextView mDeleteCardText;

    private CustomBottomSheetOptionsSelectedListener mOptionSelectedListener;

    /**
     * The card the sheet acts on; null until setData receives a non-null card.
     */
    private BillingCard mData;

    public BillingCardsPaymentMethodBottomSheet() {
    }

    public static BillingCardsPaymentMethodBottomSheet newInstance() {
        BillingCardsPaymentMethodBottomSheet fragment = new BillingCardsPaymentMethodBottomSheet();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.billing_cards_payment_method_bottom_sheet, container, false);

        mParentLayout = (LinearLayout)rootView.findViewById(R.id.billing_cards_payment_method_bottom_sheet_parent_layout);
        mSetAsDefaultView = (FrameLayout)rootView.findViewById(R.id.billing_cards_payment_method_bottom_sheet_set_as_default_view);
        mSetAsDefaultText = (TextView)rootView.findViewById(R.id.billing_cards_payment_method_bottom_sheet_set_as_default_text);
        mSetAsDefaultIcon = (AppCompatImageView)rootView.findViewById(R.id.billing_cards_payment_method_bottom_sheet_set_as_default_icon);
        mDeleteCardView = (FrameLayout)rootView.findViewById(R.id.billing_cards_payment_method_bottom_sheet_delete_card_view);
        mDeleteCardText = (TextView)rootView.findViewById(R.id.billing_cards_payment_method_bottom_sheet_delete_card_text);

        mSetAsDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing, already default or expired card ignores the tap and leaves the sheet
                // open.
                if (mData == null || mData.isDefault || BillingUtils.isCardExpired(mData)) {
                    return;
                }

                if (mOptionSelectedListener != null) {
                    mOptionSelectedListener.onOptionSelected(mData);
                }

                dismiss();
            }
        });

        mDeleteCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the tap does nothing and the sheet stays open.
                if (mOptionSelectedListener != null) {
                    mOptionSelectedListener.onOptionSelected(mData);

                    dismiss();
                }
            }
        });

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Registered here because setData renders only when a context exists; a card set
            // before the fragment is attached is drawn when the dialog shows.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (mData != null) {
                        renderData();
                    }
                }
            });
        }

        return rootView;
    }

    private void renderData() {
        // Also guarded for context because getContext returns null when the fragment is not
        // attached.
        if (mData == null || getContext() == null) {
            return;
        }

        // Secondary colours and the outline icon mark the row as unavailable in the same cases the
        // click handler rejects; otherwise primary colours and the filled icon are used.
        if (mData.isDefault || BillingUtils.isCardExpired(mData)) {
            mSetAsDefaultIcon.setColorFilter(getContext().getResources().getColor(R.color.secondary_black_opaque), PorterDuff.Mode.SRC_IN);
            mSetAsDefaultIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_featured_24dp));
            mSetAsDefaultText.setTextColor(getContext().getResources().getColor(R.color.secondary_black));
        } else {
            mSetAsDefaultIcon.setColorFilter(getContext().getResources().getColor(R.color.primary_black_opaque), PorterDuff.Mode.SRC_IN);
            mSetAsDefaultIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_featured_fill_24dp));
            mSetAsDefaultText.setTextColor(getContext().getResources().getColor(R.color.primary_black));
        }
    }

    public void setData(BillingCard data) {
        // A null card is ignored, so any earlier card stays in place.
        if (data == null) {
            return;
        }

        mData = data;

        if (getContext() != null) {
            renderData();
        }
    }

    public void setCustomBottomSheetListener(CustomBottomSheetOptionsSelectedListener listener) {
        mOptionSelectedListener = listener;
    }
}
