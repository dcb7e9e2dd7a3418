package com.dalrador.androidnative.checkout.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.checkout.views.OrderView;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

/**
 * Shows one OrderInformation in an OrderView row; a tap on the row reports that order.
 */
public class OrderViewHolder extends BaseViewHolder {

    private OrderView mOrderView;
    private OrderInformation mData;

    public OrderViewHolder(OrderView itemView, final RowClickInterface rowClickInterface) {
        super(itemView);
        mOrderView = itemView;
        // Rows span the list's width.
        mOrderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickInterface != null && mData != null) {
                    rowClickInterface.clicked(mData);
                }
            }
        });
    }

    /**
     * Only orders are bound; any other row object leaves the view as it is.
     */
    @Override
    public void setData(Object object) {
        if (object instanceof OrderInformation) {
            mData = (OrderInformation) object;
            mOrderView.setData(mData);
        }
    }

    public interface RowClickInterface {
        void clicked(OrderInformation information);
    }
}
