/*
 * Inflates a small layout and fills its month and day labels from one date string, using
 * TimestampUtils to extract each part and upper-casing the result.
 */
package com.dalrador.androidnative.events.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.events.R;

/**
 * A simple view that shows the month and day labels of a date string.
 * Usage:
 *         <com.dalrador.androidnative.events.views.EventDateView
 *             android:id="@+id/event_date"
 *             android:layout_width="wrap_content"
 *             android:layout_height="wrap_content"/>
 */
public class EventDateView extends FrameLayout {

    public EventDateView(Context context) {
        super(context);
        initView();
    }

    public EventDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EventDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views as children, which lets
        // setData find the labels by id.
        inflate(getContext(), R.layout.event_date_view, this);
    }

    /**
     * A null date changes nothing. Each label is set only when its part can be extracted, so a
     * part that yields null keeps the label's previous text.
     */
    public void setData(String date) {
        if (date != null) {
            if (TimestampUtils.getShortMonth(date) != null) {
                ( (TextView) findViewById(R.id.event_image_date_month_text)).setText(
                        TimestampUtils.getShortMonth(date).toUpperCase());
            }

            if (TimestampUtils.getDay(date) != null) {
                ( (TextView) findViewById(R.id.event_image_date_day_text)).setText(
                        TimestampUtils.getDay(date).toUpperCase());
            }
        }
    }
}
