package com.dalrador.androidnative.base.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalrador.androidnative.base.views.AlbumContentView;
import com.dalrador.androidnative.core.models.AlbumContent;

import java.util.List;

/**
 * One AlbumContentView page per album item. Each page is tagged with its position so the activity
 * can find it with findViewWithTag and update it in place when the item arrives.
 */
public class AlbumContentPagerAdapter extends PagerAdapter {
    private List<AlbumContent> mDataset;

    public AlbumContentPagerAdapter(List<AlbumContent> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AlbumContentView view = new AlbumContentView(container.getContext());
        view.setTag(position);
        view.setData(mDataset.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt on every notifyDataSetChanged, so a loaded item replaces its placeholder
     * and a removed item's page goes away.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
