/*
 * Draws the shared CheckoutInfo's items once in onCreate and does not rebuild the rows later.
 * Quantity changes only recompute the subtotal. A local receiver is registered in onCreate and
 * removed in onDestroy, and it finishes the screen when the cart-emptied broadcast arrives.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.checkout.views.CartItemView;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.views.CustomFrameLayout;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Cart screen for cash items. Rows come from the shared CheckoutInfo, their quantities can be
 * changed, and the checkout button starts the checkout flow. The screen closes when the cart is
 * emptied, which happens once an order has been placed.
 */
public class CartActivity extends BaseDalradorActivity {

    private LinearLayout mItemsContainer;
    private TextView mNoContentText;
    private TextView mSubtotalText;
    private CustomFrameLayout mCheckoutButton;

    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver mCartEmptiedReceiver;

    public static Intent newIntent(Context context) {
        return new Intent(context, CartActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Toolbar toolbar = findViewById(R.id.toolbar_cart_activity);
        setSupportActionBar(toolbar);

        mItemsContainer = findViewById(R.id.cart_items_container);
        mNoContentText = findViewById(R.id.cart_no_content_text);
        mSubtotalText = findViewById(R.id.cart_subtotal_text);
        mCheckoutButton = findViewById(R.id.cart_checkout_button_container);

        mCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
                // The button is hidden for an empty cart. This check still stops a tap from
                // starting checkout with no items.
                if (checkoutInfo.storeItems != null && checkoutInfo.storeItems.size() > 0) {
                    CheckoutUtils.prepareForCheckout(CartActivity.this);
                }
            }
        });

        // Any broadcast with the cart-emptied action closes the screen. The intent's contents are
        // ignored.
        mCartEmptiedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mCartEmptiedReceiver,
                new IntentFilter("com.dalrador.checkout.cart.emptied"));

        renderItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null if onCreate did not reach registration.
        if (mCartEmptiedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCartEmptiedReceiver);
        }
    }

    private void renderItems() {
        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();

        // Old rows are cleared first so calling this again does not duplicate them.
        mItemsContainer.removeAllViews();
        if (checkoutInfo.storeItems == null || checkoutInfo.storeItems.isEmpty()) {
            mNoContentText.setVisibility(View.VISIBLE);
            mCheckoutButton.setVisibility(View.GONE);
        } else {
            mNoContentText.setVisibility(View.GONE);
            mCheckoutButton.setVisibility(View.VISIBLE);

            // One callback is shared by all rows. The changed item is ignored because the whole
            // subtotal is recomputed from CheckoutInfo.
            CartItemView.CartItemViewCallbacks callbacks = new CartItemView.CartItemViewCallbacks() {
                @Override
                public void onQuantityChanged(StoreItem storeItem) {
                    renderSubtotal();
                }
            };

            int itemCount = checkoutInfo.storeItems.size();
            for (int i = 0; i < itemCount; i++) {
                CartItemView cartItem = new CartItemView(this);
                cartItem.setData(checkoutInfo.storeItems.get(i));
                // Every row except the last gets a divider. With three items, rows 0 and 1 show
                // one and row 2 does not.
                cartItem.showDivider(i < itemCount - 1);
                cartItem.setCartItemViewCallbacks(callbacks);
                mItemsContainer.addView(cartItem);
            }
        }

        // Also runs for an empty cart, showing whatever calculateCashPrice returns then.
        renderSubtotal();
    }

    private void renderSubtotal() {
        float subtotal = CheckoutInfo.getInstance().calculateCashPrice();
        // Always formatted as US currency, whatever the device locale. For example, 12.5 shows as
        // "$12.50".
        mSubtotalText.setText(NumberFormat.getCurrencyInstance(Locale.US).format(subtotal));
    }
}
