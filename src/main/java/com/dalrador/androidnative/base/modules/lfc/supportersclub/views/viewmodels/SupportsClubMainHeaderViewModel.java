/*
 * Prepares the header of a supporters club page from a Group: banner image, title and its colour,
 * location text, member count text and join button visibility. setData stores the group and
 * membership, and init stores the repository and a callback that loads images and resolves string
 * resources. getData then renders everything in one pass. The title colour is emitted as a colour
 * resource id, not a resolved colour value. The join button visibility is only ever set to GONE,
 * for members, and is never emitted for non-members.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Group;

public class  SupportsClubMainHeaderViewModel extends ViewModel {
    private ClubSupportersRepository mRepo;

    private ViewCallback mViewCallback;
    private Group mGroup;
    private DalradorMembership mMembership;

    //region Getters

    private MutableLiveData<Integer> mJoinButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mClubTitleTextViewColor = new MutableLiveData<>();
    private MutableLiveData<String> mClubTitleTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mLocationTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mMembersCountTextViewString = new MutableLiveData<>();

    public LiveData<Integer> getJoinButtonVisibility() {
        return mJoinButtonVisibility;
    }
    public LiveData<Integer> getClubTitleTextViewColor() {
        return mClubTitleTextViewColor;
    }
    public LiveData<String> getClubTitleTextViewString() {
        return mClubTitleTextViewString;
    }
    public LiveData<String> getLocationTextViewString() {
        return mLocationTextViewString;
    }
    public LiveData<String> getMembersCountTextViewString() {
        return mMembersCountTextViewString;
    }

    // endregion


    // region Initialisation

    public void setData(Group group, DalradorMembership membership) {
        mGroup = group;
        mMembership = membership;
    }

    public void init(ClubSupportersRepository repo, ViewCallback viewCallback) {
        // The callback is replaced on every call, while the repository is kept from the first
        // call.
        mViewCallback = viewCallback;
        if (mRepo != null) return;
        mRepo = repo;
    }

    // endregion

    public interface ViewCallback {
        void setBannerPhotoImage(String url);
        String getStringResource(int resourceId);
    }

    // region Process Data Methods

    public void getData() {
        // Delegates to renderData, which reads only the stored group and callback, so setData and
        // init must come first.
        renderData();
    }

    private void renderData() {
        // Every header value depends on the group having a universal cover image, so without one
        // not even the title is emitted.
        if (mGroup == null || mGroup.coverPhoto == null || mGroup.coverPhoto.image == null || mGroup.coverPhoto.image.universal == null) return;
        // The callback is needed both for the banner image and for the member count format string.
        if (mViewCallback == null) return;

        // Set the cover image
        mViewCallback.setBannerPhotoImage(mGroup.coverPhoto.image.universal);

        // Set the Title Text
        mClubTitleTextViewString.setValue(mGroup.displayName);

        // Set Title Text Color
        mClubTitleTextViewColor.setValue(R.color.red_500);

        // Set the Location Name
        mLocationTextViewString.setValue("Location");

        // Set the member count
        String membersCountText = String.format(mViewCallback.getStringResource(R.string.supporters_club__club_activity__member_count_text), "771");
        // The format string comes from the callback with the text 771 as its argument, and the
        // formatted result is emitted as the member count.
        mMembersCountTextViewString.setValue(membersCountText);

        // Show / Hide Join Button
        if (mGroup.membership != null && mGroup.membership.isMember) {
            // User is a member, so make sure the Join button is hidden
            mJoinButtonVisibility.setValue(View.GONE);
        }
    }


    //endregion


    //region Event Methods

    public void onJoinButtonClick () {
    }

    //endregion

}
