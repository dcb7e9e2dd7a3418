/*
 * Holds one member's card state in LiveData and runs optimistic follow and unfollow requests. init
 * and setData must come before follow or unfollow. Each action first flips isFollowing on the held
 * Membership, posts it and mIsFollowing, and tells the callback. It then sends the request through
 * the repository. Success only clears the in-flight flag. On failure the handler shows an error
 * toast and reports the error, and onFailureCompletion puts the state back. Every LiveData update
 * uses postValue, so observers receive it on the main thread.
 */
package com.dalrador.androidnative.explore.viewmodels;

import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.repositories.ExplorePeopleCardViewRepository;

import java.util.HashMap;

import okhttp3.Headers;

public class ExplorePeopleCardViewViewModel extends ViewModel {
    private ExplorePeopleCardViewRepository mRepo;
    private MutableLiveData<Membership> mData;
    private MutableLiveData<Boolean> mIsFollowing;
    /**
     * True from the start of a follow or unfollow until success or failure completion clears it;
     * observers can use it to block repeat taps.
     */
    private MutableLiveData<Boolean> mIsRequestInFlight;
    private ExplorePeopleCardViewCallback mViewCallback;

    /**
     * handleMembershipUpdated receives the same Membership object after each optimistic change and
     * after each revert.
     */
    public interface ExplorePeopleCardViewCallback {
        void makeToast(@StringRes int id);

        void handleMembershipUpdated(Membership membership);
    }

    public ExplorePeopleCardViewViewModel() {
        super();
        mData = new MutableLiveData<>();
        mIsFollowing = new MutableLiveData<>();
        mIsRequestInFlight = new MutableLiveData<>();
    }

    /**
     * Must be called before follow or unfollow, which call mRepo directly.
     */
    public void init(ExplorePeopleCardViewRepository repository) {
        mRepo = repository;
    }

    public void setCallbackListener(ExplorePeopleCardViewCallback viewCallback) {
        mViewCallback = viewCallback;
    }

    /**
     * Needs a Membership to be present: getValue is dereferenced without a null check. Because
     * setData uses postValue, getValue only shows that membership after the main thread has run
     * the posted update.
     */
    public void follow() {
        mIsRequestInFlight.postValue(true);
        mIsFollowing.postValue(true);

        Membership membership = mData.getValue();
        // Changes the held object in place, then posts it again so observers are notified even
        // though the reference has not changed.
        membership.isFollowing = true;
        mData.postValue(membership);

        if (mViewCallback != null) {
            mViewCallback.handleMembershipUpdated(membership);
        }

        // Builds the endpoint from the id of the member whose state was just changed; the request
        // has no params.
        String endpoint = Endpoints.createMembershipFollower(mData.getValue().id);
        mRepo.follow(endpoint, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                // On success the optimistic state already matches the server, so only the flag is
                // cleared.
                mIsRequestInFlight.postValue(false);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error following the member.");
                DLog.e(responseBody);

                // Calls the view callback directly here; the server body goes into error metadata
                // under "server_error".
                mViewCallback.makeToast(R.string.directory_view_follow_error);

                HashMap<String, String> metaData = new HashMap<>();
                metaData.put("server_error", responseBody);

                Exception exception = new Exception("There was an error following the user");
                RavenUtils.reportError(exception, metaData);
            }

            @Override
            protected void onFailureCompletion() {
                // Undoes the optimistic follow: isFollowing goes back to false on the same object,
                // the views are updated, and then the request flag is cleared.
                Membership membership = mData.getValue();
                membership.isFollowing = false;
                mData.postValue(membership);
                mIsFollowing.postValue(false);

                if (mViewCallback != null) {
                    mViewCallback.handleMembershipUpdated(membership);
                }

                mIsRequestInFlight.postValue(false);
            }
        });
    }

    /**
     * Returns without sending any request when no membership is held.
     */
    public void unfollow() {
        if (mData.getValue() == null) {
            return;
        }
        mIsRequestInFlight.postValue(true);

        Membership membership = mData.getValue();
        // Example: a card showing true switches to false at once; if the request then fails,
        // onFailureCompletion sets it back to true.
        membership.isFollowing = false;
        mData.postValue(membership);
        mIsFollowing.postValue(false);

        if (mViewCallback != null) {
            mViewCallback.handleMembershipUpdated(membership);
        }

        // Uses the delete-follower endpoint for the current member's id, sent through the
        // repository's unfollow.
        String endpoint = Endpoints.deleteMembershipFollower(mData.getValue().id);
        mRepo.unfollow(endpoint, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                mIsRequestInFlight.postValue(false);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error unfollowing the member.");
                DLog.e(responseBody);
                mViewCallback.makeToast(R.string.directory_row_unfollow_error);

                HashMap<String, String> metaData = new HashMap<>();
                metaData.put("server_error", responseBody);
                Exception exception = new Exception("there was an error unfollowing this user");
                RavenUtils.reportError(exception, metaData);
            }

            @Override
            protected void onFailureCompletion() {
                // Undoes the optimistic unfollow by restoring isFollowing to true and telling the
                // callback, then clears the in-flight flag.
                Membership membership = mData.getValue();
                membership.isFollowing = true;
                mData.postValue(membership);
                mIsFollowing.postValue(true);

                if (mViewCallback != null) {
                    mViewCallback.handleMembershipUpdated(membership);
                }

                mIsRequestInFlight.postValue(false);
            }
        });
    }

    // region getters & setters

    public LiveData<Membership> getData() {
        return mData;
    }

    /**
     * data must not be null, since its isFollowing seeds mIsFollowing; both values are posted for
     * the main thread.
     */
    public void setData(Membership data) {
        mData.postValue(data);
        mIsFollowing.postValue(data.isFollowing);
    }

    public LiveData<Boolean> getIsFollowing() {
        return mIsFollowing;
    }

    public LiveData<Boolean> getIsRequestInFlight() {
        return mIsRequestInFlight;
    }

    // endregion
}
