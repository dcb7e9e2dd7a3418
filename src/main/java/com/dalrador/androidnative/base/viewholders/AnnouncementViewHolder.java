package com.dalrador.androidnative.base.viewholders;

import android.view.View;

import com.dalrador.androidnative.base.views.AnnouncementView;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

public class AnnouncementViewHolder extends BaseViewHolder {

    private AnnouncementView mAnnouncementView;

    public AnnouncementViewHolder(View itemView) {
        super(itemView);
        // The item view must be an AnnouncementView, or this cast throws while the holder is
        // being created.
        mAnnouncementView = (AnnouncementView) itemView;
    }

    /**
     * Data that is not an Announcement is reported and swallowed, so a bad item leaves the view
     * unchanged instead of crashing the list.
     */
    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mAnnouncementView.setData((Announcement) data);
        } catch (ClassCastException ex) {
            RavenUtils.reportError(ex, null);
        }
    }
}
