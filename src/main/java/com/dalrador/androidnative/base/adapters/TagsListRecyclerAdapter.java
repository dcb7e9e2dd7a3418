/*
 * Supplies a RecyclerView with one inflated tag row per Tag. Each holder remembers the tag from
 * its last bind, shows it with a leading "#", and on tap starts SearchActivity with the tag's text
 * as the query.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.SearchActivity;
import com.dalrador.androidnative.core.models.Tag;

import java.util.List;

/**
 * One row per tag. Tapping a row opens search preloaded with the tag's text.
 */
public class TagsListRecyclerAdapter extends RecyclerView.Adapter<TagsListRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference, so changes made by the owner need a notify call before rows reflect them.
     */
    private List<Tag> mDataset;

    public TagsListRecyclerAdapter(List<Tag> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTagText;
        private Tag mTag;

        public ViewHolder(View v) {
            super(v);
            mTagText = v.findViewById(R.id.tag_list_row_text);
            // The holder is its own click listener, set once here; binding only swaps mTag, so a
            // recycled row opens search for the tag it shows now.
            v.setOnClickListener(this);
        }

        public void setData(Tag tag) {
            mTag = tag;
            mTagText.setText("#" + tag.text);
        }

        @Override
        public void onClick(View view) {
            // A tap before any bind, or on a tag with no text, starts nothing.
            if (mTag != null && mTag.text != null) {
                view.getContext().startActivity(SearchActivity.newIntent(view.getContext(), mTag.text));
            }
        }
    }
}
