package com.dalrador.androidnative.drundstore.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.drundstore.repositories.StoreRepository;

/**
 * Holds the member's points balance shown above the points bundle list.
 */
public class StorePointsBundlesFragmentViewModel extends ViewModel {

    private StoreRepository mRepo;

    private MutableLiveData<Integer> mCurrentPoints = new MutableLiveData<>();

    public StorePointsBundlesFragmentViewModel(StoreRepository repo) {
        mRepo = repo;
    }

    public LiveData<Integer> getCurrentPoints() {
        return mCurrentPoints;
    }

    /**
     * setValue delivers at once, so this must run on the main thread.
     */
    public void setCurrentPoints(int currentPoints) {
        mCurrentPoints.setValue(currentPoints);
    }
}
