/*
 * Recycler view holder that binds a String title to a BillingCardsHeaderView. The constructor
 * casts the item view, so the holder must be built around that view type.
 */
package com.dalrador.androidnative.base.viewholders;

import android.view.View;

import com.dalrador.androidnative.base.views.BillingCardsHeaderView;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

public class BillingCardHeaderViewHolder extends BaseViewHolder {

    private BillingCardsHeaderView mBillingCardsHeaderView;

    public BillingCardHeaderViewHolder(View itemView) {
        super(itemView);
        mBillingCardsHeaderView = (BillingCardsHeaderView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // A payload that is not a String is caught here and reported through RavenUtils instead of
        // being rethrown, so the header keeps whatever it showed before.
        try {
            mBillingCardsHeaderView.setData((String) data);
        }catch (ClassCastException ex){
            RavenUtils.reportError(ex, null);
        }
    }
}
