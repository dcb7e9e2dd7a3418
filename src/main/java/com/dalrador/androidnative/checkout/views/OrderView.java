/*
 * Fills an order row in one pass in setData, straight from the OrderInformation fields, with no
 * view model or observers. Each part has its own fallback when data is missing: a grey image, an
 * empty title, a hidden order number or date, or an empty total.
 */
package com.dalrador.androidnative.checkout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * List row for one past order: the listing's picture and name, the order number, the order date
 * and what was paid, in points or in dollars.
 */
public class OrderView extends FrameLayout {

    private RoundedImageView mImageView;
    private TextView mTitleTextView;
    private TextView mOrderNumberTextView;
    private TextView mDateTextView;
    private TextView mTotalTextView;

    public OrderView(Context context) {
        super(context);
        initView();
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.order_view, this);

        // A selector drawable, so the row's background follows its pressed and selected states.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        mImageView = findViewById(R.id.order_view_rounded_image_view);
        mTitleTextView = findViewById(R.id.order_view_title_text_view);
        mOrderNumberTextView = findViewById(R.id.order_view_order_number_text_view);
        mDateTextView = findViewById(R.id.order_view_date_text_view);
        mTotalTextView = findViewById(R.id.order_view_total_text_view);
    }

    public void setData(OrderInformation data) {
        if (data == null) {
            return;
        }

        // image
        String imageUrl = null;
        // Only the first photo's original url is used; with no listing or no photos the url stays
        // null and Glide ends on the grey colour.
        if (data.listing != null && data.listing.hasPhotos() && data.listing.getPhoto(0) != null) {
            imageUrl = data.listing.getPhoto(0).original;
        }
        GlideApp.with(getContext())
                .load(imageUrl)
                .priority(Priority.HIGH)
                .fitCenter()
                .placeholder(R.color.placeholder_grey)
                .error(R.color.placeholder_grey)
                .into(mImageView);

        // title
        if (data.listing != null && data.listing.name != null) {
            mTitleTextView.setText(data.listing.name);
        } else {
            // Set to empty rather than left alone, because a reused row would otherwise keep the
            // previous order's title.
            mTitleTextView.setText("");
        }

        // order number
        if (data.orderNumber != null) {
            mOrderNumberTextView.setText(getResources().getString(R.string.checkout__order_history__order_number_placeholder, data.orderNumber));
            mOrderNumberTextView.setVisibility(VISIBLE);
        } else {
            mOrderNumberTextView.setVisibility(GONE);
        }

        // date
        String date = data.created != null ? TimestampUtils.getFormattedOrderViewTimestamp(data.created) : null;
        // A null from the formatter is handled the same as a missing creation date.
        if (date != null) {
            mDateTextView.setText(date);
            mDateTextView.setVisibility(VISIBLE);
        } else {
            mDateTextView.setVisibility(GONE);
        }

        // total
        if (data.purchasedWithPoints) {
            // Points win over dollars whenever purchasedWithPoints is true, even when total is
            // set; totalPoints 12500 becomes 12,500 with the default locale's grouping and is then
            // placed in the points suffix string.
            mTotalTextView.setText(getResources().getString(R.string.common__pts_suffix,
                    NumberFormat.getIntegerInstance().format(data.totalPoints)));
        } else if (data.total != null) {
            // total is a string parsed to a Float and always shown as US dollars, so "19.5"
            // becomes $19.50.
            mTotalTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(data.total)));
        } else {
            mTotalTextView.setText("");
        }
    }
}
