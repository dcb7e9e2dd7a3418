/*
 * Holds one member and, on getData, publishes its display name through LiveData and passes its
 * small avatar URL to the row's callback. Callers run init, then setData, then getData; getData
 * does nothing until setData has given a non-null member.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.core.models.Membership;

/**
 * Exposes one member's name as LiveData and hands the avatar URL to the row through its callback.
 */
public class MemberRowViewViewModel extends ViewModel {

    private ClubSupportersRepository mRepo;
    private Membership mMembership;
    private ViewCallback mViewCallback;

    private MutableLiveData<String> mMemberNameTextViewString = new MutableLiveData<>();

    public LiveData<String> getMemberNameTextViewString() { return mMemberNameTextViewString; }

    public interface ViewCallback {
        void setProfileAvatarImage(String url);
    }

    public void init(ClubSupportersRepository repo, ViewCallback viewCallback) {
        mViewCallback = viewCallback;
        // Only the first init stores the repository; later calls replace just the callback.
        if (mRepo != null) return;
        mRepo = repo;
    }

    public void setData(Membership membership) {
        mMembership = membership;
    }

    public void getData() {
        if (mMembership == null) return;

        // LiveData.setValue must run on the main thread, so getData must too.
        mMemberNameTextViewString.setValue(mMembership.displayName);

        // Without a callback the avatar is skipped, but the name is still published.
        if (mViewCallback != null) {
            mViewCallback.setProfileAvatarImage(mMembership.getSmallAvatar());
        }
    }
}
