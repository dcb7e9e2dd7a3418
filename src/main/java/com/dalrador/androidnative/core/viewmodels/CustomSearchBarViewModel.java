/*
 * Derives three visibility values for the search bar's cancel controls from the current text and
 * the useCancelText flag, recomputing all three whenever either input changes.
 */
package com.dalrador.androidnative.core.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Backs a CustomSearchBar. While the bar holds text it shows a way to cancel: the cancel text when
 * useCancelText is set, the clear icon otherwise. With no text neither is shown.
 */
public class CustomSearchBarViewModel extends ViewModel {

    /**
     * Never null, since setData turns null into "", so isEmpty in updateVisibilities never meets
     * null.
     */
    private String mText = "";
    private boolean mUseCancelText = false;

    private MutableLiveData<Integer> mCancelContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mCancelIconVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mCancelTextVisibility = new MutableLiveData<>();

    public CustomSearchBarViewModel() {
        // Sets initial values so observers get GONE for all three at once; because setValue is
        // used, the model must be built on the main thread.
        updateVisibilities();
    }

    public void setData(String text) {
        mText = text != null ? text : "";
        updateVisibilities();
    }

    public void setUseCancelText(Boolean useCancelText) {
        // A null Boolean counts as false.
        mUseCancelText = useCancelText != null && useCancelText;
        updateVisibilities();
    }

    private void updateVisibilities() {
        boolean hasText = !mText.isEmpty();
        mCancelContainerVisibility.setValue(hasText ? View.VISIBLE : View.GONE);
        mCancelIconVisibility.setValue(hasText && !mUseCancelText ? View.VISIBLE : View.GONE);
        // Example: text "cat" with useCancelText true gives container VISIBLE, icon GONE, text
        // VISIBLE; empty text gives GONE for all three.
        mCancelTextVisibility.setValue(hasText && mUseCancelText ? View.VISIBLE : View.GONE);
    }

    public LiveData<Integer> getCancelContainerVisibility() {
        return mCancelContainerVisibility;
    }

    public LiveData<Integer> getCancelIconVisibility() {
        return mCancelIconVisibility;
    }

    public LiveData<Integer> getCancelTextVisibility() {
        return mCancelTextVisibility;
    }
}
