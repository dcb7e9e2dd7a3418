package com.dalrador.androidnative.explore.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.explore.views.ExplorePeopleCardView;

public class ExplorePagesViewHolder extends BaseViewHolder {

    private ExplorePeopleCardView mExplorePeopleCardView;

    public ExplorePagesViewHolder(@NonNull View itemView) {
        super(itemView);
        setExplorePeopleCardView(itemView);
    }

    private void setExplorePeopleCardView(@NonNull View itemView) {
        // Throws ClassCastException at construction if the row is not an ExplorePeopleCardView.
        mExplorePeopleCardView = (ExplorePeopleCardView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        // Data that is not a Membership is ignored, so the previous binding stays visible.
        if (data instanceof Membership) {
            mExplorePeopleCardView.setData((Membership) data);
        }
    }
}
