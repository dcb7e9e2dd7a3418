/*
 * Maps a MembershipLocation into LiveData values for a location row: name, address, a points label
 * and whether that label is visible. The row calls init and setData, then getData emits these
 * values from the stored location.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.models.MembershipLocation;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;

public class LocationRowViewViewModel extends ViewModel {

    private ClubSupportersRepository mRepo;
    private MembershipLocation mMembershipLocation;
    private ViewCallback mViewCallback;

    //region Getters

    private MutableLiveData<String> mLocationNameTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mLocationAddressTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mCheckInValueTextViewString = new MutableLiveData<>();
    private MutableLiveData<Integer> mCheckInValueVisibility = new MutableLiveData<>();

    public LiveData<String> getLocationNameTextViewString() { return mLocationNameTextViewString; }
    public LiveData<String> getLocationAddressTextViewString() { return mLocationAddressTextViewString; }
    public LiveData<String> getCheckInValueTextViewString() { return mCheckInValueTextViewString; }
    public LiveData<Integer> getCheckInValueVisibility() { return mCheckInValueVisibility; }

    // endregion

    // region Initialisation

    public void init(ClubSupportersRepository repo,
                     ViewCallback viewCallback) {
        // The callback is replaced on every call, while the repository is kept from the first
        // call.
        mViewCallback = viewCallback;
        if (mRepo != null) return;
        mRepo = repo;
    }

    public void setData(MembershipLocation membershipLocation) {
        // Accepts null, in which case getData emits nothing.
        mMembershipLocation = membershipLocation;
    }

    // endregion

    public interface ViewCallback {
        void setLocationCoverPhotoImage(String url);
    }

    // region Process Data Methods

    public void getData() {
        if (mMembershipLocation == null) return;

        // The name is emitted even when null, unlike the address, which is emitted only when a
        // location object exists.
        mLocationNameTextViewString.setValue(mMembershipLocation.name);

        if (mMembershipLocation.location != null){
            mLocationAddressTextViewString.setValue(mMembershipLocation.location.getLocationAddress());
        }

        // The points label is shown only when a reward is available and is otherwise removed from
        // the layout, but its text is set either way. For example, 25 points gives "25 points".
        mCheckInValueVisibility.setValue(mMembershipLocation.isRewardAvailable ? View.VISIBLE : View.GONE);
        mCheckInValueTextViewString.setValue(mMembershipLocation.points+" points");

    }

    //endregion

}
