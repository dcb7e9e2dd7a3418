/*
 * A sheet that holds the single card given to setData and greys out the "set as default" action
 * whenever that action would do nothing. Each tap posts one request through Request.post and calls
 * the listener's showLoader first. On success, setting the default marks the card object as
 * default before telling the listener, and deleting tells the listener the card is gone; on
 * failure a toast appears and the listener's hideLoader is called.
 */
package com.dalrador.androidnative.checkout.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.interfaces.PaymentMethodCardViewBottomSheetListener;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.BillingUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Bottom sheet with two actions on one saved card: make it the default card, or delete it. Each
 * action is sent to the server here; the listener shows a loader meanwhile and hears the result.
 */
public class PaymentMethodCardViewBottomSheet extends BottomSheetDialogFragment {

    private FrameLayout mSetAsDefaultView;
    private TextView mSetAsDefaultText;
    private AppCompatImageView mSetAsDefaultIcon;
    private FrameLayout mDeleteCardView;

    private PaymentMethodCardViewBottomSheetListener mListener;

    /**
     * The card both click handlers and renderData act on; it stays null until setData is given a
     * non-null card.
     */
    private BillingCard mData;

    /**
     * The framework recreates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public PaymentMethodCardViewBottomSheet() {
    }

    public static PaymentMethodCardViewBottomSheet newInstance() {
        return new PaymentMethodCardViewBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payment_method_card_view_bottom_sheet, container, false);

        mSetAsDefaultView = rootView.findViewById(R.id.payment_method_card_view_bottom_sheet_set_as_default_view);
        mSetAsDefaultText = rootView.findViewById(R.id.payment_method_card_view_bottom_sheet_set_as_default_text);
        mSetAsDefaultIcon = rootView.findViewById(R.id.payment_method_card_view_bottom_sheet_set_as_default_icon);
        mDeleteCardView = rootView.findViewById(R.id.payment_method_card_view_bottom_sheet_delete_card_view);

        mSetAsDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card that is already the default, or has expired, cannot be made the default.
                if (mData == null || mData.isDefault || isExpired(mData)) {
                    return;
                }
                setDefaultCard(mData);
            }
        });

        mDeleteCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting has no default or expiry check, so any held card can be deleted.
                if (mData != null) {
                    deleteCard(mData);
                }
            }
        });

        // setData may run before the views exist, when renderData returns early, so the sheet
        // paints again once the dialog is shown.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    renderData();
                }
            });
        }

        return rootView;
    }

    private static boolean isExpired(BillingCard card) {
        // A card missing its month or year counts as not expired, so BillingUtils only sees cards
        // with both set.
        return card.expMonth != null && card.expYear != null && BillingUtils.isCardExpired(card);
    }

    private void renderData() {
        // Returns early until onCreateView has found the views and the fragment has a context; the
        // show listener calls it again then.
        if (mData == null || getContext() == null || mSetAsDefaultIcon == null) {
            return;
        }

        // The same test as the click guard, so a greyed outline icon marks exactly the case where
        // the tap is ignored.
        if (mData.isDefault || isExpired(mData)) {
            mSetAsDefaultIcon.setColorFilter(getContext().getResources().getColor(R.color.secondary_black_opaque), PorterDuff.Mode.SRC_IN);
            mSetAsDefaultIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_featured_24dp));
            mSetAsDefaultText.setTextColor(getContext().getResources().getColor(R.color.secondary_black));
        } else {
            mSetAsDefaultIcon.setColorFilter(getContext().getResources().getColor(R.color.primary_black_opaque), PorterDuff.Mode.SRC_IN);
            mSetAsDefaultIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_featured_fill_24dp));
            mSetAsDefaultText.setTextColor(getContext().getResources().getColor(R.color.primary_black));
        }
    }

    private void setDefaultCard(final BillingCard card) {
        if (mListener != null) {
            mListener.showLoader();
        }

        HashMap<String, Object> params = new HashMap<>();
        // The request body carries only the card id under card_id.
        params.put("card_id", card.id);

        Request.post(getContext(), Endpoints.updateDefaultBillingCard, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Changes the very object held in mData, so anything else holding that card now
                // sees it as the default.
                card.isDefault = true;
                if (mListener != null) {
                    mListener.onPaymentMethodDefaultChanged(card);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                showFailure();
            }

            @Override
            protected void onFailureCompletion() {
                if (mListener != null) {
                    mListener.hideLoader();
                }
            }
        });
    }

    private void deleteCard(final BillingCard card) {
        if (mListener != null) {
            mListener.showLoader();
        }

        // The card id goes into the endpoint path, and no body parameters are sent.
        Request.post(getContext(), Endpoints.deleteBillingCreditCard(card.id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                if (mListener != null) {
                    mListener.onPaymentMethodDeleted(card);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                showFailure();
            }

            @Override
            protected void onFailureCompletion() {
                if (mListener != null) {
                    mListener.hideLoader();
                }
            }
        });
    }

    private void showFailure() {
        if (getContext() != null) {
            // getContext is null once the fragment is detached, so no toast is shown after the
            // sheet has gone.
            Toast.makeText(getContext(), R.string.common__action_failed_snackbar_title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must be called before each show, so the sheet acts on the tapped card. A null card is
     * ignored.
     */
    public void setData(BillingCard data) {
        if (data == null) {
            return;
        }
        mData = data;
        // Paints at once if the views exist; otherwise the show listener paints later.
        renderData();
    }

    public void setPaymentMethodCardViewBottomSheetListener(PaymentMethodCardViewBottomSheetListener listener) {
        mListener = listener;
    }
}
