/*
 * Renders one Event as a media row, with either a small thumbnail or a large featured image, plus
 * date, title, address and an optional chevron. Each instance builds its own EventViewViewModel
 * and, at construction, attaches observeForever observers that copy every model stream onto a
 * child view. setData only forwards the event to the model, so the views change later, once the
 * posted values are delivered on the main thread. By default a click opens EventDetailsActivity
 * for the last event delivered. setClickListener and enableClickListener replace that default.
 * Construction requires a context that resolves to an AppCompatActivity.
 */
package com.dalrador.androidnative.events.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.layout.RatioRelativeLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.views.MediaView;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.activities.EventDetailsActivity;
import com.dalrador.androidnative.events.repositories.EventsRepository;
import com.dalrador.androidnative.events.viewmodels.EventViewViewModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Objects;

public class EventView extends MediaView {

    /**
     * Set only by setClickListener; enableClickListener reads it when a click happens, not when it
     * is installed.
     */
    private View.OnClickListener mClickListener;
    /**
     * Written only by the model's data observer, so it lags setData until the posted value
     * arrives; a click in that gap sees the previous event or null.
     */
    private Event mEvent;
    private EventViewViewModel mEventViewViewModel;
    /**
     * Keeps the current featured-image load so the next one can cancel it first.
     */
    private SimpleTarget<Drawable> mFeaturedImageTarget;

    private TextView mEventDateTimeTextView;
    private TextView mEventTitleTextView;
    private TextView mEventAddressTextView;
    private RoundedImageView mThumbnailImageView;
    private RatioRelativeLayout mFeaturedEventImageContainer;
    private ImageView mFeaturedEventImageView;
    private AppCompatImageView mMoreChevron;

    public EventView(Context context) {
        super(context);
        initView();
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setData(PostMedia postMedia) {
        // Other PostMedia types are ignored and leave the view unchanged.
        if (postMedia instanceof Event) {
            setData((Event) postMedia);
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.event_view, this);

        // The default click handler; setClickListener or enableClickListener later replaces it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEvent != null) {
                    getContext().startActivity(
                            EventDetailsActivity.newIntent(getContext(), mEvent)
                    );
                }
            }
        });

        // Setup all of the bindings to the UI elements
        mEventDateTimeTextView = (TextView) findViewById(R.id.event_view_date_text);
        mEventTitleTextView = (TextView) findViewById(R.id.event_view_title);
        mEventAddressTextView = (TextView) findViewById(R.id.event_view_address);
        mThumbnailImageView = (RoundedImageView) findViewById(R.id.event_view_thumbnail_image);
        mFeaturedEventImageContainer = (RatioRelativeLayout) findViewById(R.id.event_view_featured_image_container);
        mFeaturedEventImageView = (ImageView) findViewById(R.id.event_view_featured_image);
        mMoreChevron = (AppCompatImageView) findViewById(R.id.event_view_more_chevron);

        // Ensure that the context belongs to an AppCompatActivity
        AppCompatActivity appCompatActivity =
                ContextUtils.findAppCompatActivity(getContext());
        // A context that does not resolve to an AppCompatActivity makes construction throw here.
        // The view model is referenced only by this view, so the observers below are collected
        // together with the view instead of being held until the activity is destroyed.
        Objects.requireNonNull(appCompatActivity);

        // Create the view model
        EventsRepository eventsRepository = EventsRepository.getInstance();
        // The model is created directly instead of through a ViewModelProvider, so it lives
        // exactly as long as this view.
        mEventViewViewModel = new EventViewViewModel();

        // Initialize the view model
        mEventViewViewModel.init(eventsRepository);

        // Observe the underlying LiveData for changes
        mEventViewViewModel.getData().observeForever(new Observer<Event>() {
            @Override
            public void onChanged(@Nullable Event event) {
                // Simple setter to bind the data to this event view
                mEvent = event;
            }
        });

        // Set up observer for event date time
        mEventViewViewModel.getEventDateTimeText().observeForever(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                mEventDateTimeTextView.setText(s);
            }
        });

        // Set up observer for event title
        mEventViewViewModel.getEventTitleText().observeForever(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                mEventTitleTextView.setText(s);
            }
        });

        // Set up observer for event address
        mEventViewViewModel.getEventAddressText().observeForever(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                mEventAddressTextView.setText(s);
            }
        });

        // Set up observer for thumbnail image
        mEventViewViewModel.getThumbnailImage().observeForever(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Loads the URL straight into the rounded thumbnail view with Glide's default
                // handling.
                GlideApp.with(getContext())
                        .load(s)
                        .into(mThumbnailImageView);
            }
        });

        // Set up observer for featured image
        mEventViewViewModel.getFeaturedImage().observeForever(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Cancelling the previous target first keeps a slower, older load from replacing a
                // newer image when the row is reused for another event.
                GlideApp.with(mFeaturedEventImageView.getContext()).clear(mFeaturedImageTarget);
                mFeaturedImageTarget = GlideApp.with(mFeaturedEventImageView.getContext())
                        .load(s)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mFeaturedEventImageView.setImageDrawable(resource);
                            }
                        });
            }
        });

        // Set up observers for view visibilities
        mEventViewViewModel.getThumbnailImageViewVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer viewVisibility) {
                // Unboxes the Integer; the model only posts View.VISIBLE or View.GONE.
                mThumbnailImageView.setVisibility(viewVisibility);
            }
        });

        mEventViewViewModel.getFeaturedEventImageContainerVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer viewVisibility) {
                mFeaturedEventImageContainer.setVisibility(viewVisibility);
            }
        });

        mEventViewViewModel.getEventTitleViewVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer viewVisibility) {
                mEventTitleTextView.setVisibility(viewVisibility);
            }
        });

        mEventViewViewModel.getEventAddressViewVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer viewVisibility) {
                mEventAddressTextView.setVisibility(viewVisibility);
            }
        });

        mEventViewViewModel.getEventDateTimeTextViewVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer viewVisibility) {
                mEventDateTimeTextView.setVisibility(viewVisibility);
            }
        });

        mEventViewViewModel.getEventMoreChevronVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer viewVisibility) {
                mMoreChevron.setVisibility(viewVisibility);
            }
        });
    }

    /**
     * Views update asynchronously, after the model's posted values reach the observers.
     */
    public void setData(Event event) {
        mEventViewViewModel.setData(event);
    }

    @Override
    public void enableMediaStyle() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClickable(true);

        // Pads each side by one density-scaled unit, truncated to whole pixels: a density of 2.0
        // gives 2 px, and a density of 1.5 gives 1 px.
        setPadding((int) (Dalrador.mDensity * 1.0F), (int) (Dalrador.mDensity * 1.0F), (int) (Dalrador.mDensity * 1.0F), (int) (Dalrador.mDensity * 1.0F));
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));
    }

    /**
     * Replaces the default handler entirely; the detail screen opens only if the given listener
     * opens it.
     */
    public void setClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
        setOnClickListener(mClickListener);
    }

    /**
     * Delivered synchronously, because the model uses setValue for the chevron.
     */
    public void setShowMoreChevron(boolean showChevron) {
        if (mEventViewViewModel != null) {
            mEventViewViewModel.setShowMoreChevron(showChevron);
        }
    }

    /**
     * Installs a handler that prefers mClickListener at click time and falls back to opening the
     * detail screen for the current event; with neither, a click does nothing.
     */
    @Override
    public void enableClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onClick(view);
                } else if (mEvent != null) {
                    getContext().startActivity(
                            EventDetailsActivity.newIntent(getContext(), mEvent)
                    );
                }
            }
        });
    }
}
