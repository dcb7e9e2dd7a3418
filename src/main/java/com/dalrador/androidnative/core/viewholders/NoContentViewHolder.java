package com.dalrador.androidnative.core.viewholders;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.views.NoContentView;

/**
 * Holds a NoContentView that is filled when it is created, so there is nothing to bind.
 */
public class NoContentViewHolder extends RecyclerView.ViewHolder {

    public NoContentViewHolder(NoContentView itemView) {
        super(itemView);
    }
}
