/*
 * Keeps a bottom sheet's title and data in LiveData, so observers attached after a configuration
 * change receive the latest values again.
 */
package com.dalrador.androidnative.core.fragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the title and data of a CustomBottomSheetFragment.
 */
public class CustomBottomSheetViewModel extends ViewModel {

    private MutableLiveData<String> mTitle = new MutableLiveData<>();
    private MutableLiveData<Object> mData = new MutableLiveData<>();

    public LiveData<String> getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        // setValue must run on the main thread, and the same holds for setData.
        mTitle.setValue(title);
    }

    public void setData(Object data) {
        mData.setValue(data);
    }
}
