/*
 * Recycler view holder that shows a String header in an ExploreRecyclerHeaderView. Errors are
 * logged or reported, not thrown.
 */
package com.dalrador.androidnative.explore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.views.ExploreRecyclerHeaderView;

public class ExploreRecyclerHeaderViewHolder extends BaseViewHolder {
    private ExploreRecyclerHeaderView mView;
    public ExploreRecyclerHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        // For any other view type mView stays null, and setData's call on it then fails inside the
        // try.
        if(itemView instanceof ExploreRecyclerHeaderView){
            mView = (ExploreRecyclerHeaderView) itemView;
        }
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Anything that is not a String, including null, is only logged.
            if(data instanceof String){
                DLog.d("ExploreRecyclerHeaderViewHolder: data: " + data);
                mView.setData((String) data);
            } else {
                DLog.d("ExploreRecyclerHeaderViewHolder: mView was null, data: " + data);
            }
        } catch (Exception e) {
            // Binding exceptions go to error reporting with no metadata, so one bad header does
            // not crash the list.
            RavenUtils.reportError(e, null);
        }
    }
}
