/*
 * Row showing one store item's thumbnail, name, description, points price and category from a
 * StoreItemResultViewModel. The constructor creates the view model and gives it a callback that
 * resolves string resources through this view's Context. The view model's LiveData is observed
 * against the hosting AppCompatActivity. mObserving records whether observers are registered, so
 * an attach registers them again only after a detach cleared them or the constructor found no
 * activity. setData pushes the item into the view model and installs a click listener that starts
 * StoreItemDetailActivity with the item last delivered through getData.
 */
package com.dalrador.androidnative.drundstore.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreItemDetailActivity;
import com.dalrador.androidnative.drundstore.viewmodels.StoreItemResultViewModel;

public class StoreItemResultView extends LinearLayout {

    private ImageView mThumbnail;
    private TextView mTitle;
    private TextView mDescriptionText;
    private TextView mCreditsPriceText;
    private TextView mCategoryText;
    /**
     * Filled by the getData observer, not by setData directly. The click handler reads it, so it
     * stays null until the view model publishes an item while observers are registered.
     */
    private StoreItem mStoreItem;

    private StoreItemResultViewModel mViewModel;
    /**
     * True while the seven LiveData observers are registered; stops onAttachedToWindow from adding
     * a second set right after the constructor's.
     */
    private boolean mObserving;

    public StoreItemResultView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.store_item_result_listing_view, this);

        mThumbnail = findViewById(R.id.store_item_result_thumbnail);
        mTitle = findViewById(R.id.store_item_result_name_text);
        mDescriptionText = findViewById(R.id.store_item_result_description_text);
        mCreditsPriceText = findViewById(R.id.store_item_result_price_points_text);
        mCategoryText = findViewById(R.id.store_item_result_category_text);

        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new StoreItemResultViewModel();
        // Lets the view model format strings from resources without holding a Context; each call
        // resolves through this view's current Context.
        mViewModel.setCallback(new StoreItemResultViewModel.StoreItemResultViewCallback() {
            @Override
            public String getString(int resId, Object... formatArgs) {
                return getContext().getString(resId, formatArgs);
            }
        });

        observeViewModel();
    }

    private void observeViewModel() {
        final AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(getContext());
        if (appCompatActivity != null) {
            // Set only when an activity is found, so a view without one tries again on each
            // attach.
            mObserving = true;
            mViewModel.getData().observe(appCompatActivity, new Observer<StoreItem>() {
                @Override
                public void onChanged(StoreItem storeItem) {
                    mStoreItem = storeItem;
                }
            });
            mViewModel.getThumbnailImage().observe(appCompatActivity, new Observer<String>() {
                @Override
                public void onChanged(String thumbnailUrl) {
                    // Loads at low priority and shows default_avatar both while loading and when
                    // the load fails.
                    GlideApp.with(getContext())
                            .load(thumbnailUrl)
                            .priority(Priority.LOW)
                            .placeholder(com.dalrador.androidnative.base.R.drawable.default_avatar)
                            .error(com.dalrador.androidnative.base.R.drawable.default_avatar)
                            .into(mThumbnail);
                }
            });
            mViewModel.getItemNameText().observe(appCompatActivity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mTitle.setText(text);
                }
            });
            mViewModel.getItemDescriptionText().observe(appCompatActivity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mDescriptionText.setText(text);
                }
            });
            // The value is a View visibility constant such as View.GONE and is passed straight to
            // setVisibility.
            mViewModel.getItemDescriptionVisibility().observe(appCompatActivity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mDescriptionText.setVisibility(visibility);
                }
            });
            mViewModel.getItemPricePointsText().observe(appCompatActivity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mCreditsPriceText.setText(text);
                }
            });
            mViewModel.getItemCategoryText().observe(appCompatActivity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mCategoryText.setText(text);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips registration when the constructor already did it, so the first attach does not add
        // duplicate observers.
        if (!mObserving) {
            observeViewModel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(getContext());
        if (appCompatActivity != null) {
            // removeObservers drops every observer the activity owns on each LiveData. Each view
            // builds its own view model, so only this view's observers are affected.
            mViewModel.getData().removeObservers(appCompatActivity);
            mViewModel.getThumbnailImage().removeObservers(appCompatActivity);
            mViewModel.getItemNameText().removeObservers(appCompatActivity);
            mViewModel.getItemDescriptionText().removeObservers(appCompatActivity);
            mViewModel.getItemDescriptionVisibility().removeObservers(appCompatActivity);
            mViewModel.getItemPricePointsText().removeObservers(appCompatActivity);
            mViewModel.getItemCategoryText().removeObservers(appCompatActivity);
        }
        // Reset even without an activity, so the next attach tries registration again.
        mObserving = false;
    }

    public void setData(StoreItem storeItem) {
        mViewModel.setData(storeItem);

        // The listener reads mStoreItem at click time instead of capturing the argument, so it
        // opens whichever item the view model last published.
        StoreItemResultView.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = StoreItemDetailActivity.newIntent(getContext(), mStoreItem);
                getContext().startActivity(intent);
            }
        });
    }
}
