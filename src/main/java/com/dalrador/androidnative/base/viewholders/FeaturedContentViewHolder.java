/*
 * Recycler view holder that binds an array of FeaturedContent to a FeaturedContentView. The
 * constructor casts the item view, so the holder must be built around that view type.
 */
package com.dalrador.androidnative.base.viewholders;

import android.view.View;

import com.dalrador.androidnative.base.views.FeaturedContentView;
import com.dalrador.androidnative.core.interfaces.FeaturedContent;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

public class FeaturedContentViewHolder extends BaseViewHolder {

    private FeaturedContentView mView;

    public FeaturedContentViewHolder(View itemView) {
        super(itemView);
        mView = (FeaturedContentView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // A payload of any other type is caught here and reported through RavenUtils instead of
        // being rethrown, so the view keeps its previous content.
        try {
            mView.setData((FeaturedContent[]) data);
        }catch (ClassCastException ex){
            RavenUtils.reportError(ex, null);
        }
    }
}
