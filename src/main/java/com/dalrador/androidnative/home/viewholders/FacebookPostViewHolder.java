package com.dalrador.androidnative.home.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a Facebook post row. FacebookDividerItemDecoration puts its spacing in front of
 * these rows only.
 */
public class FacebookPostViewHolder extends RecyclerView.ViewHolder {

    public FacebookPostViewHolder(View itemView) {
        super(itemView);
    }
}
