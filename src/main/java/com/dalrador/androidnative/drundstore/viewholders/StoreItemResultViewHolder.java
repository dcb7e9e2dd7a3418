/*
 * Binds store item data into a row whose root view is a StoreItemResultView. The root is cast once
 * in the constructor, and only StoreItem payloads are forwarded to it.
 */
package com.dalrador.androidnative.drundstore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.drundstore.views.StoreItemResultView;

public class StoreItemResultViewHolder extends BaseViewHolder {

    private StoreItemResultView mStoreItemResultView;

    public StoreItemResultViewHolder(@NonNull View itemView) {
        super(itemView);
        mStoreItemResultView = (StoreItemResultView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // Any other payload type is ignored, so the view keeps showing its previous data.
        if (data instanceof StoreItem) {
            mStoreItemResultView.setData((StoreItem)data);
        }
    }
}
