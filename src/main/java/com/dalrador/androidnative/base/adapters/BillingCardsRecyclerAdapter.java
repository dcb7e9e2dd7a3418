/*
 * Adapter for a mixed list in which String items render as section headers and BillingCard items
 * render as non-selectable card rows. getItemViewType maps each item's class to a view type, and
 * onCreateViewHolder builds the matching view. onBindViewHolder casts the holder by the item's
 * class again, so these methods must agree. The caller owns the list, and a listener set through
 * setBottomSheetListener is handed to every card row when it binds.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.viewholders.BillingCardHeaderViewHolder;
import com.dalrador.androidnative.base.views.BillingCardsHeaderView;
import com.dalrador.androidnative.checkout.interfaces.PaymentMethodSelectedListener;
import com.dalrador.androidnative.checkout.viewholders.BillingCardViewHolder;
import com.dalrador.androidnative.checkout.views.UpdatePaymentMethodCardView;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

import java.util.List;

public class BillingCardsRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Any view type other than HEADER_VIEW_TYPE creates a card view.
     */
    private static int HEADER_VIEW_TYPE = 1;
    private static int BILLING_CARD_VIEW_TYPE = 2;

    private List<Object> mDataset;
    private PaymentMethodSelectedListener mPaymentMethodCardViewBottomSheetListener;

    public BillingCardsRecyclerAdapter(List<Object> dataset) {
        // Kept by reference, so the caller must notify the adapter after changing the list.
        mDataset = dataset;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            BillingCardsHeaderView view = new BillingCardsHeaderView(parent.getContext());
            return new BillingCardHeaderViewHolder(view);
        }

        UpdatePaymentMethodCardView view = new UpdatePaymentMethodCardView(parent.getContext());
        return new BillingCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (mDataset.get(position) instanceof BillingCard) {
            // The listener is read at bind time, so rows bound before setBottomSheetListener is
            // called keep the older value.
            BillingCard card = (BillingCard) mDataset.get(position);
            ((BillingCardViewHolder) holder).setData(card);
            ((BillingCardViewHolder) holder).setListener(mPaymentMethodCardViewBottomSheetListener);
            ((BillingCardViewHolder) holder).setIsSelectable(false);
        }

        if (mDataset.get(position) instanceof String) {
            String headerText = (String) mDataset.get(position);
            ((BillingCardHeaderViewHolder) holder).setData(headerText);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataset.get(position) instanceof String) {
            return HEADER_VIEW_TYPE;
        }

        if (mDataset.get(position) instanceof BillingCard) {
            return BILLING_CARD_VIEW_TYPE;
        }

        // Items that are neither String nor BillingCard get the default type 0, which
        // onCreateViewHolder also turns into a card view.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setBottomSheetListener(PaymentMethodSelectedListener listener) {
        this.mPaymentMethodCardViewBottomSheetListener = listener;
    }
}
