/*
 * Holds the state of one notification-setting row with push and email toggles, and rebuilds a
 * NotificationSetting from the current toggle values. setData fills the LiveData from a model. A
 * null push or email flag hides that toggle, and when both flags are null the whole row is marked
 * GONE. This is a plain class, not an androidx ViewModel, so its owner controls how long it lives.
 */
package com.dalrador.androidnative.base.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalrador.androidnative.core.models.NotificationSetting;

public class NotificationSettingToggleViewModel {

    private MutableLiveData<String> mTitleText = new MutableLiveData<>();

    private MutableLiveData<Boolean> mPushToggleState = new MutableLiveData<>();
    private MutableLiveData<Integer> mPushToggleVisibility = new MutableLiveData<>();

    private MutableLiveData<Boolean> mEmailToggleState = new MutableLiveData<>();
    private MutableLiveData<Integer> mEmailToggleVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mViewVisibility = new MutableLiveData<>();

    private String mKey;

    /**
     * Toggles and visibilities use setValue, so this must run on the main thread. The title is
     * posted instead and arrives only after a later dispatch.
     */
    public void setData(String localKey, NotificationSetting notificationSetting){
        mKey = localKey;
        mTitleText.postValue(notificationSetting.label);

        Boolean isEmpty = true;
        if(notificationSetting.push != null){
            mPushToggleState.setValue(notificationSetting.push);
            mPushToggleVisibility.setValue(View.VISIBLE);
            isEmpty = false;
        } else {
            mPushToggleVisibility.setValue(View.INVISIBLE);
        }
        if(notificationSetting.email != null){
            mEmailToggleState.setValue(notificationSetting.email);
            mEmailToggleVisibility.setValue(View.VISIBLE);
            isEmpty = false;
        } else {
            mEmailToggleVisibility.setValue(View.INVISIBLE);
        }
        // The row visibility is only ever set to GONE here. A row hidden once stays hidden after a
        // later setData that has non-null flags.
        if(isEmpty){
            mViewVisibility.setValue(View.GONE);
        }
    }

    public LiveData<Boolean> getPushToggleState() {
        return mPushToggleState;
    }

    public void setPushToggleState(boolean pushToggleState) {
        mPushToggleState.postValue(pushToggleState);
    }

    public LiveData<Integer> getPushToggleVisibility() {
        return mPushToggleVisibility;
    }

    public LiveData<Boolean> getEmailToggleState() {
        return mEmailToggleState;
    }

    public void setEmailToggleState(boolean emailToggleState) {
        mEmailToggleState.postValue(emailToggleState);
    }

    public LiveData<Integer> getEmailToggleVisibility() {
        return mEmailToggleVisibility;
    }

    public LiveData<String> getTitleText() {
        return mTitleText;
    }

    public String getKey() {
        return mKey;
    }

    public LiveData<Integer> getViewVisibility(){
        return mViewVisibility;
    }

    /**
     * The toggle fields are assigned at declaration and never reassigned, so both null checks
     * pass. A toggle that was never set yields null. The title can also be null if its posted
     * value has not been dispatched yet.
     */
    public NotificationSetting getNotificationSetting(){
        return new NotificationSetting(mPushToggleState != null ? mPushToggleState.getValue() : null,
                mEmailToggleState != null ? mEmailToggleState.getValue() : null,
                mTitleText.getValue());
    }

}
