/*
 * Shows group categories as category_select_row rows and passes a tapped row's category to an
 * optional CategorySelectedListener set after construction.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.CategorySelectedListener;
import com.dalrador.androidnative.core.models.GroupCategory;

import java.util.List;

/**
 * One row per group category, showing its name. A tap hands the category to the listener.
 */
public class CategorySelectRecyclerAdapter extends RecyclerView.Adapter<CategorySelectRecyclerAdapter.ViewHolder> {
    private List<GroupCategory> mDataset;
    /**
     * Optional; with no listener set, taps do nothing.
     */
    private CategorySelectedListener mCategorySelectedListener;

    public CategorySelectRecyclerAdapter(List<GroupCategory> myDataset) {
        mDataset = myDataset;
    }

    public void setCategorySelectedListener(CategorySelectedListener listener) {
        mCategorySelectedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_select_row, parent, false);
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

    /**
     * A non-static inner class so onClick can read the adapter's listener. The listener is read on
     * each tap, so setting it after rows exist still takes effect.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameText;
        private GroupCategory mCategory;

        public ViewHolder(View v) {
            super(v);
            mNameText = v.findViewById(R.id.category_select_row_name_text);
            // The whole row is the tap target, not just the name text.
            v.setOnClickListener(this);
        }

        public void setData(GroupCategory category) {
            mCategory = category;
            mNameText.setText(category.name);
        }

        @Override
        public void onClick(View view) {
            if (mCategorySelectedListener != null) {
                // Passes the category most recently bound to this holder, so recycled rows report
                // their current item.
                mCategorySelectedListener.onCategorySelected(mCategory);
            }
        }
    }
}
