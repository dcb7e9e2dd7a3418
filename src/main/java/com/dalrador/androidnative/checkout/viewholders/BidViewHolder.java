package com.dalrador.androidnative.checkout.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.checkout.views.BidView;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

/**
 * Shows one BidInformation in a full-size BidView row; a tap on the row reports that bid.
 */
public class BidViewHolder extends BaseViewHolder {

    private BidView mBidView;
    private BidInformation mData;

    public BidViewHolder(BidView itemView, final RowClickInterface rowClickInterface) {
        super(itemView);
        mBidView = itemView;
        // Rows span the list's width.
        mBidView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickInterface != null && mData != null) {
                    rowClickInterface.clickedRowBidInformation(mData);
                }
            }
        });
    }

    /**
     * Only bids are bound; any other row object leaves the view as it is.
     */
    @Override
    public void setData(Object object) {
        if (object instanceof BidInformation) {
            mData = (BidInformation) object;
            mBidView.setData(mData, false);
        }
    }

    public interface RowClickInterface {
        void clickedRowBidInformation(BidInformation information);
    }
}
