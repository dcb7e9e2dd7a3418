/*
 * Renders one auction row by delegating formatting to its own StoreItemAuctionViewModel: setData
 * pushes the item into the model, and LiveData observers registered against the host activity copy
 * each published value into a child view. Observers are added in onAttachedToWindow and removed in
 * onDetachedFromWindow, so a row detached by a list stops receiving updates. The model resolves
 * strings through a callback into this view's context. The bid-placed badge is set directly from
 * the item, not through the model.
 */
package com.dalrador.androidnative.drundstore.views;

import android.content.Context;
import android.view.View;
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
import com.dalrador.androidnative.drundstore.viewmodels.StoreItemAuctionViewModel;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * List row for one auction. Its content comes from StoreItemAuctionViewModel LiveData observed
 * against the hosting activity; a tap opens the auction's detail screen.
 */
public class StoreItemAuctionView extends LinearLayout {

    private StoreItem mStoreItem;
    /**
     * One model per row, created during construction, so rows never share published values.
     */
    private StoreItemAuctionViewModel mViewModel;

    private RoundedImageView mThumbnail;
    private TextView mTitleText;
    private TextView mDescriptionText;
    private TextView mStartingBidText;
    private TextView mDateText;
    private TextView mCountdownText;
    private TextView mBidPlacedText;

    public StoreItemAuctionView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.store_item_auction_view, this);

        mThumbnail = findViewById(R.id.store_item_auction_thumbnail);
        mTitleText = findViewById(R.id.store_item_auction_name_text);
        mDescriptionText = findViewById(R.id.store_item_auction_description_text);
        mStartingBidText = findViewById(R.id.store_item_auction_starting_bid_text);
        mDateText = findViewById(R.id.store_item_auction_date_text);
        mCountdownText = findViewById(R.id.store_item_auction_countdown_text);
        mBidPlacedText = findViewById(R.id.store_item_auction_bid_placed_text);

        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new StoreItemAuctionViewModel();
        // The model holds no Context; this callback lets it resolve string resources with format
        // arguments through the view's context.
        mViewModel.setCallback(new StoreItemAuctionViewModel.StoreItemAuctionViewCallback() {
            @Override
            public String getString(int resourceId, Object... formatArgs) {
                return getContext().getString(resourceId, formatArgs);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observing starts only on attach, and a newly added LiveData observer receives the latest
        // value once its owner is active, so data set before attachment still appears.
        observeViewModel();
    }

    private void observeViewModel() {
        // Observers are registered while this view is attached. Without an AppCompatActivity no
        // observer is registered, so nothing is displayed and mStoreItem stays null.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getData().observe(activity, new Observer<StoreItem>() {
                @Override
                public void onChanged(StoreItem storeItem) {
                    // Cached only for the click handler; no child view is updated from this value.
                    mStoreItem = storeItem;
                }
            });
            mViewModel.getThumbnailImage().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    // Loads at low priority; the default avatar shows while loading and when the
                    // load fails.
                    GlideApp.with(getContext())
                            .load(url)
                            .priority(Priority.LOW)
                            .placeholder(com.dalrador.androidnative.base.R.drawable.default_avatar)
                            .error(com.dalrador.androidnative.base.R.drawable.default_avatar)
                            .into(mThumbnail);
                }
            });
            mViewModel.getTitleText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mTitleText.setText(text);
                }
            });
            mViewModel.getDescriptionText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mDescriptionText.setText(text);
                }
            });
            mViewModel.getDescriptionTextVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mDescriptionText.setVisibility(visibility);
                }
            });
            mViewModel.getStartingBidText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mStartingBidText.setText(text);
                }
            });
            mViewModel.getDateText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mDateText.setText(text);
                }
            });
            mViewModel.getCountdownText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mCountdownText.setText(text);
                }
            });
            mViewModel.getCountdownVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mCountdownText.setVisibility(visibility);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Must resolve the same activity used on attach, since observers are removed per owner.
        // Each row has its own model, so clearing these LiveData leaves other rows untouched.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getData().removeObservers(activity);
            mViewModel.getThumbnailImage().removeObservers(activity);
            mViewModel.getTitleText().removeObservers(activity);
            mViewModel.getDescriptionText().removeObservers(activity);
            mViewModel.getDescriptionTextVisibility().removeObservers(activity);
            mViewModel.getStartingBidText().removeObservers(activity);
            mViewModel.getDateText().removeObservers(activity);
            mViewModel.getCountdownText().removeObservers(activity);
            mViewModel.getCountdownVisibility().removeObservers(activity);
        }
    }

    /**
     * The row also marks auctions the member has already bid on. The click reads the item the
     * view model last published.
     */
    public void setData(StoreItem storeItem) {
        // The model publishes the derived values; they reach the child views once this view's
        // observers are active.
        mViewModel.setData(storeItem);
        // storeItem must not be null; a null bids object hides the badge.
        mBidPlacedText.setVisibility(storeItem.bids != null && storeItem.bids.membershipHasBid ? View.VISIBLE : View.GONE);

        // Setting the listener also makes the row clickable; a tap before any item has been
        // delivered does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mStoreItem != null) {
                    getContext().startActivity(StoreItemDetailActivity.newIntent(getContext(), mStoreItem));
                }
            }
        });
    }
}
