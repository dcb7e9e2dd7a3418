/*
 * Shows an event's header image, title, location and date in an inflated constraint layout. The
 * child views are looked up once after inflation, and setData fills or hides each of them on its
 * own from the Event fields. A MainEvent is unwrapped to its inner event first. The header image
 * is loaded through GlideApp and cropped to the view.
 */
package com.dalrador.androidnative.events.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.models.MainEvent;

public class EventSelectDetailsView extends ConstraintLayout {
    public final static String TAG = "EventSelectDetailsView";

    private View.OnClickListener mClickListener;

    private AppCompatImageView mHeaderImageView;
    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mDateTextView;
    private AppCompatTextView mLocationTextView;

    public EventSelectDetailsView(@NonNull Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public EventSelectDetailsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public EventSelectDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        initView(context);
    }

    /**
     * Caches the child views right after inflation; every setter below relies on these fields
     * being non-null.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_event_select_details, this);

        mHeaderImageView = findViewById(R.id.event_select_details_header_image);
        mTitleTextView = findViewById(R.id.event_select_details_title_text_view);
        mDateTextView = findViewById(R.id.event_select_details_date_text_view);
        mLocationTextView = findViewById(R.id.event_select_details_location_text_view);
    }

    /**
     * Unwraps the inner event; a null MainEvent changes nothing.
     */
    public void setData(MainEvent mainEvent) {
        if (mainEvent != null) {
            setData(mainEvent.event);
        }
    }

    /**
     * A null event leaves every view as it was. Each helper shows or hides only its own view, so
     * the four checks are independent.
     */
    public void setData(Event event) {
        if (event == null) {
            return;
        }

        setHeaderImageView(event);
        setTitleTextView(event);
        setLocationTextView(event);
        setDateTimeTextView(event);
    }

    /**
     * A missing link anywhere in the image, images, thumbnails chain hides the header; the mobile
     * URL itself is handed to Glide without a null check.
     */
    private void setHeaderImageView(Event event) {
        if (event.image == null
                || event.image.images == null
                || event.image.images.thumbnails == null) {
            mHeaderImageView.setVisibility(View.GONE);

            return;
        }

        mHeaderImageView.setVisibility(View.VISIBLE);
        GlideApp.with(getContext())
                .load(event.image.images.thumbnails.mobile)
                .centerCrop()
                .into(mHeaderImageView);
    }

    /**
     * Only a null datetime hides the date; the text comes from the start datetime and the all-day
     * flag, with null as the first argument.
     */
    private void setDateTimeTextView(Event event) {
        if (event.datetime == null) {
            mDateTextView.setVisibility(View.GONE);

            return;
        }

        mDateTextView.setVisibility(View.VISIBLE);
        mDateTextView.setText(
                TimestampUtils.getEventDate(null, event.datetime.getStartDatetime(), event.isAllDay));
    }

    private void setLocationTextView(Event event) {
        String address = event.address;
        // The address is trimmed before the check, so an address made only of whitespace hides the
        // view.
        if (address == null || address.trim().equals("")) {
            mLocationTextView.setVisibility(GONE);

            return;
        }

        mLocationTextView.setVisibility(View.VISIBLE);
        mLocationTextView.setText(event.address);
    }

    private void setTitleTextView(Event event) {
        String eventName = event.title;
        // Only null hides the title; an empty title leaves the view visible with empty text.
        if (eventName == null) {
            mTitleTextView.setVisibility(View.GONE);

            return;
        }

        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(eventName);
    }

    /**
     * Replaces any click listener set before.
     */
    public void setClickListener(OnClickListener listener) {
        mClickListener = listener;
        setOnClickListener(mClickListener);
    }
}
