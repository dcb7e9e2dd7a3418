/*
 * Holds one directory row's member, avatar and name, plus the group being viewed, and decides
 * whether the row's options button shows. Both setData and setGroup rerun the check, so they may
 * be called in either order; until a membership and a group with an admin or owner membership are
 * both present the button stays GONE.
 */
package com.dalrador.androidnative.core.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;

/**
 * Backs a GroupDirectoryRowView. The options button is visible only to an admin or owner of the
 * group, and never on their own row or on the owner's row.
 */
public class GroupDirectoryRowViewModel extends ViewModel {

    private MutableLiveData<Membership> mMembership = new MutableLiveData<>();
    private MutableLiveData<Group> mGroup = new MutableLiveData<>();
    private MutableLiveData<String> mAvatar = new MutableLiveData<>();
    private MutableLiveData<String> mName = new MutableLiveData<>();
    private MutableLiveData<Integer> mContentOptionsVisibility = new MutableLiveData<>();

    public void setData(Membership membership) {
        mMembership.setValue(membership);
        // membership must not be null, because its fields are read straight away.
        mAvatar.setValue(membership.getSmallAvatar());
        mName.setValue(membership.displayName);
        updateContentOptionsVisibility();
    }

    public void setGroup(Group group) {
        mGroup.setValue(group);
        updateContentOptionsVisibility();
    }

    private void updateContentOptionsVisibility() {
        Group group = mGroup.getValue();
        Membership membership = mMembership.getValue();

        // canManage comes from group.membership, which must exist and be admin or owner.
        boolean canManage = group != null && group.membership != null
                && (group.membership.isAdmin || group.membership.isOwner);
        boolean isOwnRow = membership != null && membership.id == Dalrador.getMembershipId();
        // A row with no accountMembership is treated as not the owner's.
        boolean isOwnerRow = membership != null && membership.accountMembership != null
                && membership.accountMembership.isOwner;

        // Example: with an admin group membership, another member's row that is not the owner's
        // gives VISIBLE; the row whose id matches Dalrador.getMembershipId() gives GONE.
        mContentOptionsVisibility.setValue(
                canManage && membership != null && !isOwnRow && !isOwnerRow ? View.VISIBLE : View.GONE);
    }

    public LiveData<Membership> getMembership() {
        return mMembership;
    }

    public LiveData<Group> getGroup() {
        return mGroup;
    }

    public LiveData<String> getAvatar() {
        return mAvatar;
    }

    public LiveData<String> getName() {
        return mName;
    }

    public LiveData<Integer> getContentOptionsVisibility() {
        return mContentOptionsVisibility;
    }
}
