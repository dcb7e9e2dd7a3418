package com.dalrador.androidnative.base.viewholders;

import android.view.View;

import com.dalrador.androidnative.base.views.PollView;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

public class PollViewHolder extends BaseViewHolder {

    private PollView mPollView;

    public PollViewHolder(View itemView) {
        super(itemView);
        // The item view must be a PollView, or this cast throws while the holder is being created.
        mPollView = (PollView) itemView;
        // A tap on the card opens the poll's detail screen.
        mPollView.enableClickListener();
    }

    /**
     * Data that is not a Poll is reported and swallowed, so a bad item leaves the view unchanged
     * instead of crashing the list.
     */
    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mPollView.setData((Poll) data, false);
        } catch (ClassCastException ex) {
            RavenUtils.reportError(ex, null);
        }
    }
}
