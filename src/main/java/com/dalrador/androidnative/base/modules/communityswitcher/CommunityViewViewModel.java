/*
 * Turns one membership into three LiveData values that a row observes: the community's display
 * name, its formatted address, and whether the address line is shown. setData is the only writer
 * and must run on the main thread, since it uses setValue.
 */
package com.dalrador.androidnative.base.modules.communityswitcher;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.DalradorMembership;

/**
 * Name and location of one membership's community for a CommunityView row. The location line is
 * hidden when the community has no address.
 */
public class CommunityViewViewModel extends ViewModel {

    private MutableLiveData<String> mDisplayName = new MutableLiveData<>();
    private MutableLiveData<String> mLocation = new MutableLiveData<>();
    private MutableLiveData<Integer> mLocationVisibility = new MutableLiveData<>();

    public LiveData<String> getDisplayName() { return mDisplayName; }
    public LiveData<String> getLocation() { return mLocation; }
    public LiveData<Integer> getLocationVisibility() { return mLocationVisibility; }

    public void setData(DalradorMembership membership) {
        // A null membership leaves all three values as they were.
        if (membership == null) {
            return;
        }

        String displayName = membership.getCommunityDisplayName();
        // A missing name becomes an empty string, so observers never receive null for it.
        mDisplayName.setValue(displayName != null ? displayName : "");

        // A membership without a community is treated the same as a community without an address.
        String location = membership.community != null ? membership.community.getFormattedAddress() : null;
        // Both null and "" count as no location; an address such as "Leeds, UK" sets the text and
        // makes the line VISIBLE.
        if (location != null && !location.isEmpty()) {
            mLocation.setValue(location);
            mLocationVisibility.setValue(View.VISIBLE);
        } else {
            // mLocation is left unchanged here; the line is hidden through visibility alone.
            mLocationVisibility.setValue(View.GONE);
        }
    }
}
