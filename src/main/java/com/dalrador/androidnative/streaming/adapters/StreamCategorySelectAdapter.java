/*
 * A BaseAdapter over a list of StreamCategory objects that shows each category's name in an
 * inflated row. getItemId returns the category's id, and getData gives the typed category for a
 * position.
 */
package com.dalrador.androidnative.streaming.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrador.androidnative.core.models.StreamCategory;
import com.dalrador.androidnative.streaming.R;

import java.util.List;

/**
 * Rows of the stream category list, one category name per row. The adapter reads the list it was
 * given, so the owner changes that list and then calls notifyDataSetChanged.
 */
public class StreamCategorySelectAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Kept by reference, so size and items are read live on each call.
     */
    private final List<StreamCategory> mDataset;

    public StreamCategorySelectAdapter(Context context, List<StreamCategory> dataset) {
        mInflater = LayoutInflater.from(context);
        mDataset = dataset;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the category's own id, so the id passed to an item click names the category
        // directly.
        return mDataset.get(position).id;
    }

    /**
     * Typed counterpart of getItem, so callers need no cast.
     */
    public StreamCategory getData(int position) {
        return mDataset.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused and only a null convertView is inflated. The name is set every
        // time, so a reused row never shows a stale category.
        if (view == null) {
            view = mInflater.inflate(R.layout.stream_category_select_row, parent, false);
        }

        TextView nameText = view.findViewById(R.id.stream_category_select_row_name);
        nameText.setText(mDataset.get(position).name);

        return view;
    }
}
