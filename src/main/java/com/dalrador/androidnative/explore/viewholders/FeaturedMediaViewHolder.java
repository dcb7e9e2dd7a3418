/*
 * Recycler view holder that binds PostMedia to the ExploreMediaView it wraps, and reports data of
 * the wrong type instead of crashing.
 */
package com.dalrador.androidnative.explore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.views.ExploreMediaView;

public class FeaturedMediaViewHolder extends BaseViewHolder {

    private ExploreMediaView mExploreMediaView;

    public FeaturedMediaViewHolder(@NonNull View itemView) {
        super(itemView);
        // Throws ClassCastException unless the item view is an ExploreMediaView.
        mExploreMediaView = (ExploreMediaView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Data that is not PostMedia fails this cast, and the view keeps whatever it showed
            // before.
            mExploreMediaView.setData((PostMedia) data);
        } catch (ClassCastException e) {
            // Only ClassCastException is caught; other exceptions from the view pass to the
            // caller.
            RavenUtils.reportError(e, null);
        }
    }
}
