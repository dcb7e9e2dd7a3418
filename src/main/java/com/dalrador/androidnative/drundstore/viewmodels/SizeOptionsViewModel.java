/*
 * Holds the text and display state of one size option as LiveData. setData sets both, while
 * setDisabled and setSelected change only the status, and setSelected(false) returns it to NORMAL
 * rather than DISABLED.
 */
package com.dalrador.androidnative.drundstore.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Unlike the other view models shown, this is a plain class rather than a ViewModel, so its owner
 * controls its lifetime.
 */
public class SizeOptionsViewModel {

    private MutableLiveData<String> mText = new MutableLiveData();
    private MutableLiveData<SizeOptionStatus> mStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> mDrawable = new MutableLiveData<>();

    public SizeOptionsViewModel() {}

    public void setData(String text, SizeOptionStatus status) {
        mText.postValue(text);
        mStatus.postValue(status);
    }

    public void setDisabled() {
        mStatus.postValue(SizeOptionStatus.DISABLED);
    }

    public void setSelected(boolean isSelected) {
        if(isSelected) {
            mStatus.postValue(SizeOptionStatus.SELECTED);
        } else {
            mStatus.postValue(SizeOptionStatus.NORMAL);
        }
    }

    public LiveData<String> getSizeText() {return mText;}

    public LiveData<SizeOptionStatus> getStatus() {return mStatus;}

    public LiveData<Integer> getDrawable() {return mDrawable;}

    public enum SizeOptionStatus {
        NORMAL,
        SELECTED,
        DISABLED
    }
}
