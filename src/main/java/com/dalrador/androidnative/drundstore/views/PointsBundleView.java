/*
 * Renders one points bundle as a tappable card whose name, amount, bonus and price texts come from
 * a PointsBundleViewModel. setData keeps the StoreItem locally and hands it to the view model.
 * LiveData observers registered in onAttachedToWindow against the hosting AppCompatActivity push
 * the resulting strings into the TextViews, and onDetachedFromWindow removes them. Tapping either
 * the outline frame or the price button replaces the shared CheckoutInfo item list with the view
 * model's item at quantity one and starts checkout. setData and both taps read mViewModel, so they
 * expect the view's context to resolve to an AppCompatActivity.
 */
package com.dalrador.androidnative.drundstore.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.activities.StoreItemDetailActivity;
import com.dalrador.androidnative.drundstore.viewmodels.PointsBundleViewModel;

import java.util.ArrayList;

public class PointsBundleView extends FrameLayout {

    private static final String TAG = "PointsBundleView";

    /**
     * Holds the LiveData texts; created in initViewModel and read by the click handlers, the
     * observers and setData.
     */
    private PointsBundleViewModel mViewModel;

    private TextView mName;
    private TextView mAmount;
    private TextView mBonus;
    private TextView mPriceText;
    private CustomFrameLayout mPriceButton;
    private FrameLayout mOutlineFrameLayout;
    /**
     * Kept so the amount observer can read pointsQuantity to pick the plural form; null until
     * setData runs.
     */
    private StoreItem mPointsBundle;

    public PointsBundleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.points_bundle_view, this);

        mName = findViewById(R.id.store_points_bundle_name);
        mAmount = findViewById(R.id.store_points_bundle_amount);
        mBonus = findViewById(R.id.store_points_bundle_bonus);
        mPriceText = findViewById(R.id.store_points_bundle_price_text);
        mPriceButton = findViewById(R.id.store_points_bundle_price_button);

        mOutlineFrameLayout = findViewById(R.id.store_points_bundle_border_frame_layout);
        // Both click targets read the item from the view model at click time, so they act on
        // whatever setData last supplied rather than on a value captured here.
        mOutlineFrameLayout.setOnClickListener(view -> prepareForCheckout(mViewModel.getStoreItem()));

        mPriceButton.setOnClickListener(view -> prepareForCheckout(mViewModel.getStoreItem()));

        // Runs after the views are found, so the view model exists before the first
        // onAttachedToWindow registers observers.
        initViewModel();
    }

    private void initViewModel() {
        // If no AppCompatActivity is found, mViewModel stays null and no text is bound.
        if (ContextUtils.findAppCompatActivity(getContext()) != null) {
            mViewModel = new PointsBundleViewModel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        observeViewModel();
    }

    private void observeViewModel() {
        // Observers follow the hosting activity's lifecycle while this view is attached.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getName().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mName.setText(s);
                }
            });
            mViewModel.getAmount().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (mPointsBundle != null) {
                        // pointsQuantity picks the plural form while s fills the placeholder; for
                        // example, a quantity of 1 selects the "one" form in English and any other
                        // count the "other" form. Amount updates that arrive while mPointsBundle
                        // is null are dropped.
                        String pointsText = getResources().getQuantityString(R.plurals.store__point_bundles__points_placeholder, mPointsBundle.pointsQuantity, s);
                        mAmount.setText(pointsText);
                    }
                }
            });
            mViewModel.getBonus().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    String bonusText = getResources().getString(R.string.store__point_bundles__bonus_amount, s);
                    mBonus.setText(bonusText);
                    // The bonus label becomes visible on the first bonus value and nothing in this
                    // class hides it again, so a reused view keeps it shown.
                    mBonus.setVisibility(View.VISIBLE);
                }
            });

            mViewModel.getPrice().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mPriceText.setText(s);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // removeObservers drops every observer this activity owns on the four LiveData. Each view
        // builds its own view model, so only this view's observers are affected.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getName().removeObservers(activity);
            mViewModel.getAmount().removeObservers(activity);
            mViewModel.getBonus().removeObservers(activity);
            mViewModel.getPrice().removeObservers(activity);
        }
    }

    /**
     * Resets the CheckoutInfo singleton's item list to just this item and sets selectedQuantity to
     * 1 on the passed object itself, then hands off to CheckoutUtils. Any items previously queued
     * for checkout are discarded.
     */
    public void prepareForCheckout(StoreItem storeItem) {
        CheckoutInfo.getInstance().storeItems = new ArrayList<>();
        storeItem.selectedQuantity = 1;
        CheckoutInfo.getInstance().storeItems.add(storeItem);

        CheckoutUtils.prepareForCheckout(getContext());
    }

    /**
     * Same list reset as prepareForCheckout, but opens the item's detail screen instead of
     * checkout.
     */
    public void openStoreItemDetailsActivity(StoreItem storeItem) {
        CheckoutInfo.getInstance().storeItems = new ArrayList<>();
        storeItem.selectedQuantity = 1;
        CheckoutInfo.getInstance().storeItems.add(storeItem);

        Intent intent = StoreItemDetailActivity.newIntent(getContext(), storeItem);
        getContext().startActivity(intent);
    }

    public void setData(StoreItem storeItem) {
        // Assigned before the view model is fed, so the amount observer already sees the bundle's
        // pointsQuantity if it fires during this call.
        mPointsBundle = storeItem;
        mViewModel.setData(storeItem);
    }
}
