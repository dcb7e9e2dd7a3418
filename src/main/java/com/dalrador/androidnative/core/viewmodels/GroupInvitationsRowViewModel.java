/*
 * Binds one member row of the group invite list and sends that member's invite. setData and
 * setGroup must both have been called before invite does anything; the outcome is reported through
 * the callbacks as a toast string id and, on success, the invited membership, while
 * mIsButtonToggled drives the button.
 */
package com.dalrador.androidnative.core.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.repositories.GroupsRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;

import okhttp3.Headers;

/**
 * Backs a GroupInvitationsRowView. The invite button shows as toggled once the member is invited
 * or already belongs to the group. invite sends the group invite for the row's member.
 */
public class GroupInvitationsRowViewModel extends ViewModel {

    /**
     * Both methods are called from the request handler, and only when callbacks have been set.
     */
    public interface GroupInvitationRowViewCallback {
        void makeToast(int textId);

        void handleMemberInvited(Membership membership);
    }

    private MutableLiveData<String> mName = new MutableLiveData<>();
    private MutableLiveData<String> mAvatar = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsButtonToggled = new MutableLiveData<>();

    private Membership mMembership;
    private Group mGroup;
    private GroupInvitationRowViewCallback mCallbacks;

    public void setCallbacks(GroupInvitationRowViewCallback callbacks) {
        mCallbacks = callbacks;
    }

    public void setData(Membership membership, boolean isInvited) {
        mMembership = membership;
        mName.setValue(membership.displayName);
        mAvatar.setValue(membership.getSmallAvatar());

        // A member who already belongs or has a pending invitation counts as invited even when
        // isInvited is false; a missing accountMembership counts as neither.
        boolean alreadyInvited = membership.accountMembership != null
                && (membership.accountMembership.isMember || membership.accountMembership.invitation != null);
        mIsButtonToggled.setValue(isInvited || alreadyInvited);
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    /**
     * The button is toggled at once and turned back if the invite fails.
     */
    public void invite() {
        // Without a group or member there is nothing to invite, and the button is left unchanged.
        if (mGroup == null || mMembership == null) {
            return;
        }

        // Captured so a later setData on this reused row does not change which member the response
        // is matched against and reported.
        final Membership invitedMembership = mMembership;
        mIsButtonToggled.setValue(true);

        GroupsRepository.getInstance().inviteMember(mGroup.id, invitedMembership.id, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Membership membership = null;
                // A body that Gson cannot parse throws a RuntimeException, which leaves membership
                // null.
                try {
                    membership = Dalrador.mGson.fromJson(response, Membership.class);
                } catch (RuntimeException e) {
                    // Not a membership; the row's copy is used below.
                }
                // A body that is not this member falls back to the row's copy, e.g. invited id 11
                // with a response id of 0 reports the row's membership, so handleMemberInvited
                // always gets the invited member.
                if (membership == null || membership.id != invitedMembership.id) {
                    membership = invitedMembership;
                }

                // mCallbacks is read when the response arrives, so callbacks set after invite
                // still receive it.
                if (mCallbacks != null) {
                    mCallbacks.makeToast(R.string.groups__invitations__invite_success_message);
                    mCallbacks.handleMemberInvited(membership);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                if (mCallbacks != null) {
                    mCallbacks.makeToast(R.string.groups__invitations__invite_error_message);
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Only untoggles; the error toast comes from onFailure.
                mIsButtonToggled.setValue(false);
            }
        });
    }

    public LiveData<String> getName() {
        return mName;
    }

    public LiveData<String> getAvatar() {
        return mAvatar;
    }

    public LiveData<Boolean> getIsButtonToggled() {
        return mIsButtonToggled;
    }
}
