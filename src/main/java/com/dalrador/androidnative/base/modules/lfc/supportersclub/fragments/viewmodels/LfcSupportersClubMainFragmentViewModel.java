/*
 * Holds the state of the supporters-club main screen and loads one group's details through
 * ClubSupportersRepository. A caller must run init with a repository and a ViewCallback, then set
 * a group id or a Group, and only then call initialize, which requests the group and selects tab
 * 0. On success the JSON is parsed with Gson into mGroup, the toolbar title comes from its
 * displayName, and the group is published through getGroupUpdated. On failure the user gets a
 * generic error toast and an error report carrying the server body is sent.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.fragments.viewmodels;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.HashMap;

import okhttp3.Headers;

public class LfcSupportersClubMainFragmentViewModel extends ViewModel {

    private Membership mMembership;
    private Group mGroup;

    private int mMembershipId;
    private int mGroupId;

    private ClubSupportersRepository mRepo;
    private ViewCallback mViewCallback;

    MutableLiveData<Group> mGroupLiveData = new MutableLiveData<Group>();

    public LiveData<Group> getGroupUpdated() { return mGroupLiveData; }

    public LfcSupportersClubMainFragmentViewModel() { }

    /**
     * The callback is replaced on every call, but the repository from the first call is kept and
     * later ones are ignored.
     */
    public void init(ClubSupportersRepository repository,
                     ViewCallback viewCallback) {
        this.mViewCallback = viewCallback;

        if (mRepo != null) {
            return;
        }
        mRepo = repository;

    }

    /**
     * Reads mGroupId when it runs, with no query parameters; the repository returns without any
     * callback when the id is -1.
     */
    private void getGroupDetails() {
        CustomHttpResponseHandler httpResponseHandler = new CustomHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Headers headers, String json) {
                // Replaces any Group that was set earlier with the server's copy.
                mGroup = Dalrador.mGson.fromJson(json, Group.class);
                updateGroupData();
                mViewCallback.hideOverlayLoader();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String json) {
                DLog.e("There was an error retrieving the group details.");
                DLog.e(json);
                mViewCallback.makeToast(R.string.common__generic_error, Toast.LENGTH_SHORT);

                // The raw response body goes into the report under the key "server_error".
                HashMap<String, String> errorMessage = new HashMap<>();
                errorMessage.put("server_error", json);
                Exception e = new Exception("there was an error getting the group detail");
                RavenUtils.reportError(e, errorMessage);
            }

            @Override
            protected void onFailureCompletion() {
                mViewCallback.hideOverlayLoader();
            }
        };

        mRepo.getGroupDetails(mGroupId, null, httpResponseHandler);
    }

    /**
     * LiveData.setValue must run on the main thread.
     */
    private void updateGroupData() {
        mViewCallback.setToolbarTitle(mGroup.displayName);
        mGroupLiveData.setValue(mGroup);

    }

    /**
     * Takes the id from the group so the following details request asks for that same group.
     */
    private void renderData(Group group) {
        if (group != null) {
            mGroup = group;
            mGroupId = group.id;
        }
    }

    // Getter and Setters

    public Membership getMembership() {
        return mMembership;
    }

    public void setMembership(Membership membership) {
        this.mMembership = membership;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group group) {
        this.mGroup = group;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    public void setMembershipId(int membershipId) {
        this.mMembershipId = membershipId;
    }

    /**
     * A Group set through setGroup overrides any id given to setGroupId. mViewCallback must
     * already be set by init, or this throws.
     */
    public void initialize() {
        if (mGroup != null) {
            renderData(mGroup);
        }
        getGroupDetails();

        // Set initial tab selected
        mViewCallback.setTabSelected(0);
    }

    public interface ViewCallback {
        void showOverlayLoader();
        void hideOverlayLoader();
        void finishActivity();
        void setToolbarTitle(String title);
        void makeToast(String message, int duration);
        void makeToast(int messageresource, int duration);
        void setTabSelected(int index);
    }
}
