/*
 * Shows a history list in one of two modes: order history by default, or bid history when the
 * launching intent carries a true "is_bids" extra. The flag picks the toolbar title and is handed
 * to the fragment declared in the layout, which is then initialized once after a short delay.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.fragments.OrderHistoryFragment;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;

public class OrderHistoryActivity extends BaseDalradorActivity {

    private boolean mIsBids = false;

    private OrderHistoryFragment mOrderHistoryFragment;

    public static Intent newIntent(Context c) {
        return new Intent(c, OrderHistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        Toolbar toolbar = findViewById(R.id.order_history_toolbar);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra("is_bids")) {
            mIsBids = getIntent().getBooleanExtra("is_bids", false);
        }
        String orderHistoryTitle = getResources().getString(R.string.checkout__order_history__title);

        toolbar.setTitle( mIsBids ? getResources().getString(R.string.checkout__bid_history__title) : orderHistoryTitle );

        mOrderHistoryFragment = (OrderHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.order_history_fragment);
        if (mOrderHistoryFragment != null) {
            // The flag is pushed only when true, so in order mode the fragment keeps its own
            // default.
            if (mIsBids) {
                mOrderHistoryFragment.setIsBids(mIsBids);
            }

            // Posted to the main looper, since onCreate runs there; initialize runs 100 ms later,
            // after setIsBids has already been applied.
            new Handler().postDelayed(() -> mOrderHistoryFragment.initialize(), 100);
        }
    }
}
