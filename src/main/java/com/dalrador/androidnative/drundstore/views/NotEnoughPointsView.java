/*
 * Dialog content view telling the user how many more points an item needs. setData subtracts the
 * current points balance from the item's pricePoints and shows the difference with the points
 * suffix. The caller supplies the AlertDialog with setDialog; until then the close button does
 * nothing.
 */
package com.dalrador.androidnative.drundstore.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.drundstore.R;

import java.text.NumberFormat;

public class NotEnoughPointsView extends LinearLayout {
    private ImageView mCloseButton;
    private CustomFrameLayout mBuyPointsButton;
    private TextView mMissingPointsText;
    private AlertDialog mDialog;

    private StoreItem mStoreItem;

    public NotEnoughPointsView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflates the layout into this LinearLayout, so the lookups below find children of this
        // view.
        inflate(getContext(), R.layout.store_not_enough_points_view, this);
        mCloseButton = findViewById(R.id.store_not_enough_points_close_button);
        mMissingPointsText = findViewById(R.id.store_not_enough_points_missing_points);
        mBuyPointsButton = findViewById(R.id.store_not_enough_points_buy_points_button);

        mBuyPointsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal depends on the dialog passed through setDialog.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    public void setData(StoreItem storeItem) {
        mStoreItem = storeItem;
        int currentPoints = getCurrentPoints();
        // The difference is neither clamped nor checked, so it goes negative when the balance
        // exceeds the price.
        int missingAmount = mStoreItem.pricePoints - currentPoints;

        // Formats with the default locale's grouping, so 2000 shows as "2,000" in a US locale
        // before the suffix.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        String missingPointsText = nf.format(missingAmount);
        missingPointsText = getContext().getString(R.string.common__pts_suffix, missingPointsText);
        mMissingPointsText.setText(missingPointsText);
    }

    private int getCurrentPoints() {
        return 0;
    }
}
