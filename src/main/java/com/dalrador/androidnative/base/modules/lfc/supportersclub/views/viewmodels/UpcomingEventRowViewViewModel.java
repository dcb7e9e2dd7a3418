/*
 * Holds the display values for one upcoming event row as LiveData: start date text, title, and
 * address with its visibility. Unlike the card and location view models, setData emits the values
 * at once, with no separate getData step.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.core.models.Event;

public class UpcomingEventRowViewViewModel extends ViewModel {
    public final static String TAG = UpcomingEventRowViewViewModel.class.getSimpleName();

    private ClubSupportersRepository mRepo;
    private Event mEvent;

    //region Getters

    private MutableLiveData<String> mDateStringTextViewString = new MutableLiveData<>();
    private MutableLiveData<Integer> mDateStringTextViewColor = new MutableLiveData<>();
    private MutableLiveData<String> mEventTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mLocationTextViewString = new MutableLiveData<>();
    private MutableLiveData<Integer> mLocationTextViewVisibility = new MutableLiveData<>();

    public LiveData<Integer> getLocationTextViewVisibility() {
        return mLocationTextViewVisibility;
    }
    public LiveData<String> getDateStringTextViewString() {
        return mDateStringTextViewString;
    }
    public LiveData<Integer> getDateStringTextViewColor() {
        return mDateStringTextViewColor;
    }
    public LiveData<String> getEventTextViewString() {
        return mEventTextViewString;
    }
    public LiveData<String> getLocationTextViewString() {
        return mLocationTextViewString;
    }

    // endregion

    // region Initialisation

    public void init(ClubSupportersRepository repo) {
        // Keeps the first repository, so later calls leave it unchanged.
        if (mRepo != null) return;
        mRepo = repo;
    }

    public void setData(Event event) {
        // A null event is ignored, so values emitted earlier stay in place.
        if (event==null) return;
        mEvent = event;

        if (event.getStartDatetime() != null) {
            // The start datetime string is emitted as given, with no formatting here.
            mDateStringTextViewString.setValue(event.getStartDatetime());
        }

        if (event.title != null) {
            mEventTextViewString.setValue(event.title);
        }

        // A null or empty address hides the location line with GONE and leaves its text unchanged.
        // Any other address sets the text and shows the line.
        if (event.address != null && !event.address.equals("")) {
            mLocationTextViewString.setValue(event.address);
            mLocationTextViewVisibility.setValue(View.VISIBLE);
        } else {
            mLocationTextViewVisibility.setValue(View.GONE);
        }
    }

    // endregion

}
