/*
 * Turns one Event into display-ready LiveData streams for an event row: the event itself, three
 * texts, two image URLs and a View visibility constant for each part of the row. setData derives
 * every stream from the event, and EventView observes the streams and copies each value onto its
 * child views. setData publishes with postValue, so the values reach observers later on the main
 * thread, and only the newest of several quick posts is delivered. setShowMoreChevron uses
 * setValue instead, so it takes effect at once and must run on the main thread.
 */
package com.dalrador.androidnative.events.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.events.repositories.EventsRepository;

public class EventViewViewModel extends ViewModel {

    /**
     * Assigned at most once, through init.
     */
    private EventsRepository mEventsRepository;

    /**
     * Holds the last event passed to setData; the view reads it back to know which event a click
     * opens.
     */
    private MutableLiveData<Event> mData = new MutableLiveData<>();

    private MutableLiveData<String> mEventDateTimeText = new MutableLiveData<>();
    private MutableLiveData<String> mEventTitleText = new MutableLiveData<>();
    private MutableLiveData<String> mEventAddressText = new MutableLiveData<>();

    private MutableLiveData<String> mThumbnailImage = new MutableLiveData<>();
    private MutableLiveData<String> mFeaturedImage = new MutableLiveData<>();

    /**
     * Each visibility stream carries View.VISIBLE or View.GONE, and none starts with a value, so
     * observers receive nothing until setData or setShowMoreChevron runs.
     */
    private MutableLiveData<Integer> mThumbnailImageViewVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mFeaturedEventImageContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mEventDateTimeTextViewVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mEventTitleViewVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mEventAddressViewVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mEventMoreChevronVisibility = new MutableLiveData<>();

    public EventViewViewModel() {
    }

    /**
     * Only a non-null repository is kept: a call made while one is stored returns early, while
     * passing null leaves the slot open for a later call.
     */
    public void init(EventsRepository eventsRepository) {
        if (mEventsRepository != null) {
            return;
        }

        mEventsRepository = eventsRepository;
    }

    public LiveData<Event> getData() {
        return mData;
    }

    /**
     * A null event is ignored, so every stream keeps what it last held. Each branch below posts a
     * visibility for its own view, so one event updates all five content views, but not the
     * chevron.
     */
    public void setData(Event event) {
        if (event != null) {
            mData.postValue(event);

            // Get appropriate image and make view visible
            if (event.isFeatured) {
                mThumbnailImageViewVisibility.postValue(View.GONE);

                if (event.getMobileThumbnail() != null) {
                    mFeaturedImage.postValue(event.getMobileThumbnail());
                    mFeaturedEventImageContainerVisibility.postValue(View.VISIBLE);
                } else {
                    mFeaturedEventImageContainerVisibility.postValue(View.GONE);
                }
            } else {
                mFeaturedEventImageContainerVisibility.postValue(View.GONE);

                if (event.getThumbnailImage() != null) {
                    try {
                        mThumbnailImage.postValue(event.getThumbnailImage());
                        mThumbnailImageViewVisibility.postValue(View.VISIBLE);
                    } catch (NullPointerException e) {
                        DLog.e("Error loading Event thumbnail");
                    }
                } else {
                    mThumbnailImageViewVisibility.postValue(View.GONE);
                }
            }

            // Get the Event start time and date
            if (event.datetime != null && event.datetime.start != null) {
                mEventDateTimeText.postValue(getEventViewStartTime(event));
                mEventDateTimeTextViewVisibility.postValue(View.VISIBLE);
            } else {
                mEventDateTimeTextViewVisibility.postValue(View.GONE);
            }

            // Get event title and make view visible
            if (event.title != null && !event.title.isEmpty()) {
                mEventTitleText.postValue(event.title);
                mEventTitleViewVisibility.postValue(View.VISIBLE);
            } else {
                mEventTitleViewVisibility.postValue(View.GONE);
            }

            // Get event address and make view visible
            if (event.address != null && !event.address.equals("")) {
                mEventAddressText.postValue(event.address);
                mEventAddressViewVisibility.postValue(View.VISIBLE);
            } else {
                mEventAddressViewVisibility.postValue(View.GONE);
            }
        }
    }

    /**
     * Formatting is left to TimestampUtils, which receives null as its first argument together
     * with the event's start and end datetimes.
     */
    private String getEventViewStartTime(Event event) {
        return TimestampUtils.getEventViewStartDate(
                null,
                event.getStartDatetime(),
                event.getEndDatetime());
    }

    public LiveData<String> getEventDateTimeText() {
        return mEventDateTimeText;
    }

    public LiveData<String> getEventTitleText() {
        return mEventTitleText;
    }

    public LiveData<String> getEventAddressText() {
        return mEventAddressText;
    }

    public LiveData<String> getThumbnailImage() {
        return mThumbnailImage;
    }

    public LiveData<String> getFeaturedImage() {
        return mFeaturedImage;
    }

    public LiveData<Integer> getThumbnailImageViewVisibility() {
        return mThumbnailImageViewVisibility;
    }

    public LiveData<Integer> getFeaturedEventImageContainerVisibility() {
        return mFeaturedEventImageContainerVisibility;
    }

    public LiveData<Integer> getEventTitleViewVisibility() {
        return mEventTitleViewVisibility;
    }

    public LiveData<Integer> getEventMoreChevronVisibility() {
        return mEventMoreChevronVisibility;
    }

    public LiveData<Integer> getEventAddressViewVisibility() {
        return mEventAddressViewVisibility;
    }

    public LiveData<Integer> getEventDateTimeTextViewVisibility() {
        return mEventDateTimeTextViewVisibility;
    }

    /**
     * Because this uses setValue, the chevron updates synchronously, unlike the posted values in
     * setData.
     */
    public void setShowMoreChevron(boolean showChevron) {
        mEventMoreChevronVisibility.setValue(showChevron ? View.VISIBLE : View.GONE);
    }

}
