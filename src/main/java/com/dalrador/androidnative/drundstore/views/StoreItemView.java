/*
 * Shows one store listing row: it inflates a layout, keeps a StoreItemViewModel that turns a
 * StoreItem into display values, and copies those values into the child widgets through LiveData
 * observers. setData hands the item to the view model. The observers are registered in
 * onAttachedToWindow with the hosting AppCompatActivity as owner and removed in
 * onDetachedFromWindow; they write text, visibility, colors and the thumbnail URL into the
 * widgets. The item last delivered by the view model is kept in mStoreItem and passed to
 * StoreItemDetailActivity when the row is tapped. The view model's callback gets formatted strings
 * from this view's context and can start checkout preparation.
 */
package com.dalrador.androidnative.drundstore.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreItemDetailActivity;
import com.dalrador.androidnative.drundstore.viewmodels.StoreItemViewModel;
import com.makeramen.roundedimageview.RoundedImageView;

public class StoreItemView extends LinearLayout {
    /**
     * Latest item delivered by the view model's data observer, not the argument given to setData;
     * the click listener reads it at click time.
     */
    private StoreItem mStoreItem;
    /**
     * Each view creates its own view model once, so the removeObservers calls on detach affect
     * only this view's LiveData.
     */
    private StoreItemViewModel mViewModel;

    private RoundedImageView mThumbnail;
    private TextView mTitleText;
    private TextView mDescriptionText;
    private TextView mPointsPriceText;
    private TextView mPriceCurrencyText;
    private TextView mExpirationText;
    private TextView mStockLimitText;
    private TextView mSoldOutText;
    private LinearLayout mLimitGroup;

    /**
     * Only this constructor is declared, so instances are created in code; the layout and view
     * model are set up right away.
     */
    public StoreItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the findViewById calls below search inside it.
        inflate(getContext(), R.layout.store_item_listing_view, this);

        // Setup the content views.
        mThumbnail = (RoundedImageView) findViewById(R.id.store_item_thumbnail);
        mTitleText = (TextView) findViewById(R.id.store_item_name_text);
        mDescriptionText = (TextView) findViewById(R.id.store_item_description_text);
        mPointsPriceText = (TextView) findViewById(R.id.store_item_price_points_text);
        mPriceCurrencyText = (TextView) findViewById(R.id.store_item_price_currency_text);
        mLimitGroup = (LinearLayout) findViewById(R.id.store_item_limit_group);
        mExpirationText = (TextView) findViewById(R.id.store_item_expiration_text);
        mStockLimitText = (TextView) findViewById(R.id.store_item_stock_limit_text);
        mSoldOutText = (TextView) findViewById(R.id.store_item_sold_out_box);

        // The view model is created here; its observers, which write straight into those fields,
        // are registered once this view is attached.
        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new StoreItemViewModel();
        // Through this callback the view model reaches Android resources and checkout without
        // holding a context; both methods run against this view's context.
        mViewModel.setCallback(new StoreItemViewModel.StoreItemViewCallback() {
            @Override
            public String getString(int resId, Object... formatArguments) {
                // Formats the resource string with the given arguments, as Context.getString does.
                return getContext().getString(resId, formatArguments);
            }

            @Override
            public void launchAddressFormIfNeeded() {
                // Checks the storeItems of the shared CheckoutInfo singleton, not this row's item,
                // and calls prepareForCheckout only when those items need shipping.
                if (CheckoutUtils.isShippingRequired(CheckoutInfo.getInstance().storeItems)) {
                    CheckoutUtils.prepareForCheckout(getContext());
                }
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observers are registered on every attach and removed on every detach, so a view that is
        // detached and attached again holds only one set.
        observeViewModel();
    }

    private void observeViewModel() {
        // Walks the view's context up to the hosting AppCompatActivity; if none is found, no
        // observers are registered and the widgets keep their inflated contents.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());

        if (activity != null) {
            // These observers use the activity as their owner and are removed again when this
            // view is detached, so they stay registered only while the view is attached.
            mViewModel.getData().observe(activity, new Observer<StoreItem>() {
                @Override
                public void onChanged(StoreItem storeItem) {
                    // The item is only stored here, not rendered; the other observers fill in the
                    // widgets.
                    mStoreItem = storeItem;
                }
            });

            mViewModel.getThumbnailImage().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    // Loads the URL at low priority into the rounded thumbnail; default_avatar is
                    // shown while loading and stays if the load fails.
                    GlideApp.with(getContext())
                            .load(url)
                            .priority(Priority.LOW)
                            .placeholder(com.dalrador.androidnative.base.R.drawable.default_avatar)
                            .error(com.dalrador.androidnative.base.R.drawable.default_avatar)
                            .into(mThumbnail);
                }
            });

            mViewModel.getItemNameText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String value) {
                    mTitleText.setText(value);
                }
            });

            // Visibility values go straight to setVisibility, so the view model has to emit
            // View.VISIBLE, View.INVISIBLE or View.GONE.
            mViewModel.getItemExpirationVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    // The expiration text has two observers, one for its visibility and one for
                    // its content, and they can fire independently.
                    mExpirationText.setVisibility(value);
                }
            });

            mViewModel.getItemDescriptionText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String value) {
                    mDescriptionText.setText(value);
                }
            });

            mViewModel.getItemExpirationText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String value) {
                    mExpirationText.setText(value);
                }
            });

            mViewModel.getItemPricePointsVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    mPointsPriceText.setVisibility(value);
                }
            });

            mViewModel.getItemPricePointsText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String value) {
                    mPointsPriceText.setText(value);
                }
            });

            mViewModel.getItemQuantityLimitVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    mStockLimitText.setVisibility(value);
                }
            });

            mViewModel.getItemQuantityLimitText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String value) {
                    mStockLimitText.setText(value);
                }
            });

            mViewModel.getItemPriceCurrencyVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    mPriceCurrencyText.setVisibility(value);
                }
            });

            mViewModel.getItemPriceCurrencyText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String value) {
                    mPriceCurrencyText.setText(value);
                }
            });

            mViewModel.getTitleTextColor().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    // The emitted value is a color resource id, resolved through
                    // getResources().getColor, not a packed ARGB color.
                    mTitleText.setTextColor(getResources().getColor(value));
                }
            });

            mViewModel.getPointsPriceTextColor().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    mPointsPriceText.setTextColor(getResources().getColor(value));
                }
            });

            mViewModel.getDescriptionTextColor().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    mDescriptionText.setTextColor(getResources().getColor(value));
                }
            });

            mViewModel.getPriceCurrencyTextColor().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    mPriceCurrencyText.setTextColor(getResources().getColor(value));
                }
            });

            mViewModel.getLimitGroupVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    // The limit group has its own visibility value, separate from the expiration
                    // and stock-limit texts.
                    mLimitGroup.setVisibility(value);
                }
            });

            mViewModel.getSoldOutTextVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    mSoldOutText.setVisibility(value);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The activity is looked up the same way as in observeViewModel, so removal targets the
        // same owner; if none is found, nothing was registered.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            // removeObservers(activity) drops every observer that owner holds on each LiveData.
            // The 18 calls here mirror the 18 observe calls, and any LiveData missing from this
            // list would gain a second observer on the next attach.
            mViewModel.getData().removeObservers(activity);
            mViewModel.getThumbnailImage().removeObservers(activity);
            mViewModel.getItemNameText().removeObservers(activity);
            mViewModel.getItemExpirationVisibility().removeObservers(activity);
            mViewModel.getItemDescriptionText().removeObservers(activity);
            mViewModel.getItemExpirationText().removeObservers(activity);
            mViewModel.getItemPricePointsVisibility().removeObservers(activity);
            mViewModel.getItemPricePointsText().removeObservers(activity);
            mViewModel.getItemQuantityLimitVisibility().removeObservers(activity);
            mViewModel.getItemQuantityLimitText().removeObservers(activity);
            mViewModel.getItemPriceCurrencyVisibility().removeObservers(activity);
            mViewModel.getItemPriceCurrencyText().removeObservers(activity);
            mViewModel.getTitleTextColor().removeObservers(activity);
            mViewModel.getPointsPriceTextColor().removeObservers(activity);
            mViewModel.getDescriptionTextColor().removeObservers(activity);
            mViewModel.getPriceCurrencyTextColor().removeObservers(activity);
            mViewModel.getLimitGroupVisibility().removeObservers(activity);
            mViewModel.getSoldOutTextVisibility().removeObservers(activity);
        }
    }

    /**
     * The item goes through the view model, which drives the observers; the click listener opens
     * the detail screen with mStoreItem, not with this argument.
     */
    public void setData(StoreItem storeItem) {
        mViewModel.setData(storeItem);
        // Each call replaces the previous click listener, so repeated setData calls leave only one
        // listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(StoreItemDetailActivity.newIntent(getContext(),
                        mStoreItem));
            }
        });
    }
}
