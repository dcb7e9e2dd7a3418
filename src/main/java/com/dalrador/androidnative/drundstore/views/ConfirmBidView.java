/*
 * Dialog content view that asks the user to confirm a bid: it shows the bid amount as points or as
 * dollars and reports acceptance through Callback. The caller builds the AlertDialog around this
 * view, hands it over with setDialog, then calls setData and registerCallback. Both buttons act
 * only after a dialog is set, and Place Bid notifies the callback before dismissing.
 */
package com.dalrador.androidnative.drundstore.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.drundstore.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ConfirmBidView extends LinearLayout {
    private ImageView mCloseButton;
    private CustomFrameLayout mPlaceBidButton;
    private TextView mBidAmountText;
    private AlertDialog mDialog;
    private StoreItem mStoreItem;
    private Callback mCallback;
    private int mBidAmount;

    public ConfirmBidView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.store_confirm_bid_view, this);
        mCloseButton = findViewById(R.id.store__confirm_bid__close_button);
        mBidAmountText = findViewById(R.id.store__confirm_bid__bid_amount);
        mPlaceBidButton = findViewById(R.id.store__confirm_bid__place_bid_button);

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        mPlaceBidButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no dialog set, the click is ignored entirely and the callback is not
                // notified either.
                if (mDialog != null) {
                    if (mCallback != null) {
                        mCallback.handleBidAccepted();
                    }
                    mDialog.dismiss();
                }
            }
        });
    }

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    public void setData(StoreItem storeItem, int maxBidAmount) {
        // Only the points check below uses the item; it is kept in mStoreItem but not read again
        // in this class.
        mStoreItem = storeItem;
        mBidAmount = maxBidAmount;

        // Any item that is not points-purchasable is shown as cash: 1250 becomes "1,250" plus the
        // points suffix in a US locale, or "$1250" with no grouping on the cash path.
        if (storeItem.isPurchasableByPoints()) {
            NumberFormat nf = NumberFormat.getIntegerInstance();
            String bidText = nf.format(mBidAmount);
            bidText = getContext().getString(R.string.common__pts_suffix, bidText);
            mBidAmountText.setText(bidText);
        } else  {
            String currencySymbol = Currency.getInstance(Locale.US).getSymbol();
            mBidAmountText.setText(String.format("%1$s%2$s", currencySymbol, mBidAmount));
        }
    }

    public void registerCallback(Callback callback) {
        // Replaces any earlier callback; without one, Place Bid only dismisses the dialog.
        mCallback = callback;
    }

    public interface Callback {
        void handleBidAccepted();
    }
}
