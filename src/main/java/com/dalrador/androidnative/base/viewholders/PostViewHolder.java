package com.dalrador.androidnative.base.viewholders;

import android.view.View;

import com.dalrador.androidnative.base.views.PostView;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

public class PostViewHolder extends BaseViewHolder {

    private PostView mPostView;

    public PostViewHolder(View itemView) {
        super(itemView);
        // The item view must be a PostView, or this cast throws while the holder is being created.
        mPostView = (PostView) itemView;
    }

    /**
     * Data that is not a Post is reported and swallowed, so a bad item leaves the view unchanged
     * instead of crashing the list.
     */
    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mPostView.setData((Post) data);
        } catch (ClassCastException ex) {
            RavenUtils.reportError(ex, null);
        }
    }
}
