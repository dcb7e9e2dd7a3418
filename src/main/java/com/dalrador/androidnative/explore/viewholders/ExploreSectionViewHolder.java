/*
 * Recycler view holder that shows the text of a RecyclerSectionHeader in an
 * ExploreRecyclerHeaderView. Wrong data is logged, and exceptions are reported instead of thrown.
 */
package com.dalrador.androidnative.explore.viewholders;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.views.ExploreRecyclerHeaderView;

public class ExploreSectionViewHolder extends BaseViewHolder {
    private int mLayoutResourceID;
    private int mTextResourceID;
    private ExploreRecyclerHeaderView mView;
    /**
     * The item view is kept only when it is an ExploreRecyclerHeaderView.
     */
    public ExploreSectionViewHolder(@NonNull View itemView, @LayoutRes int layoutResourceId, @LayoutRes int textResourceId) {
        super(itemView);
        // For any other view type mView stays null.
        if(itemView instanceof ExploreRecyclerHeaderView){
            mView = (ExploreRecyclerHeaderView) itemView;
        }
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Only RecyclerSectionHeader data is shown; anything else is just logged.
            if(data instanceof RecyclerSectionHeader){
                DLog.d("ExploreRecyclerHeaderViewHolder: data: " + data);
                // Only the header's text reaches the view; the header object itself is not kept.
                mView.setData(((RecyclerSectionHeader) data).getText());
            } else {
                DLog.d("ExploreRecyclerHeaderViewHolder: mView was null, data: " + data);
            }
        } catch (Exception e) {
            // Any exception here goes to error reporting, including a null mView or a failure
            // inside the view's setData.
            RavenUtils.reportError(e, null);
        }
    }
}
