/*
 * Binds one billing card row. The item view itself is the UpdatePaymentMethodCardView, and the
 * card data, selection listener and selectable flag are each passed straight to it.
 */
package com.dalrador.androidnative.checkout.viewholders;

import android.view.View;

import com.dalrador.androidnative.checkout.interfaces.PaymentMethodSelectedListener;
import com.dalrador.androidnative.checkout.views.UpdatePaymentMethodCardView;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

public class BillingCardViewHolder extends BaseViewHolder {
    private UpdatePaymentMethodCardView mUpdatePaymentMethodCardView;

    public BillingCardViewHolder(View itemView) {
        super(itemView);
        // The row view must be an UpdatePaymentMethodCardView. Any other view fails here with
        // ClassCastException.
        mUpdatePaymentMethodCardView = (UpdatePaymentMethodCardView) itemView;
    }

    @Override
    public void setData(Object object) throws ClassCastException {
        // A non-BillingCard object is reported and swallowed, so the cast's exception never
        // reaches callers and the card keeps showing its previous data.
        try {
            mUpdatePaymentMethodCardView.setData((BillingCard) object);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    public void setListener(PaymentMethodSelectedListener listener) {
        mUpdatePaymentMethodCardView.setPaymentMethodSelectedListener(listener);
    }

    public void setIsSelectable(boolean isSelectable) {
        mUpdatePaymentMethodCardView.setIsSelectable(isSelectable);
    }
}
