/*
 * Holds the shipping address form as one observable LiveData per field and submits it to add a
 * shipping address. The activity calls init, may prefill the fields with setData, observes the
 * getters and writes edits back through the setters. updateShippingInformation reads the current
 * value of each field into request params and sends them through
 * CheckoutRepository.addShippingAddress. On success the body is parsed into a ShippingInformation
 * for the success callback; on failure the raw body is forwarded. isLoading is true while the
 * request runs and is cleared after either outcome.
 */
package com.dalrador.androidnative.checkout.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.checkout.interfaces.ShippingInformationActivityCallbacks;
import com.dalrador.androidnative.checkout.models.ShippingInformation;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;

import java.util.HashMap;

import okhttp3.Headers;

public class ShippingInformationActivityViewModel extends ViewModel {

    private CheckoutRepository mRepo;
    private ShippingInformationActivityCallbacks mCallbacks;

    /**
     * Loading flag; the first init call sets it to false, and setData also resets it to false.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    /**
     * Each form field is its own LiveData so the activity can observe it and refill its input, for
     * example after setData copies in a saved address.
     */
    private MutableLiveData<String> mFullName = new MutableLiveData<>();
    private MutableLiveData<String> mAddressLine1 = new MutableLiveData<>();
    private MutableLiveData<String> mAddressLine2 = new MutableLiveData<>();
    private MutableLiveData<String> mCity = new MutableLiveData<>();
    private MutableLiveData<String> mState = new MutableLiveData<>();
    private MutableLiveData<String> mZip = new MutableLiveData<>();
    private MutableLiveData<String> mCountry = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsDefault = new MutableLiveData<>();

    /**
     * Only the first call sets the repository. Later calls replace only the callbacks and leave the
     * field values untouched.
     */
    public void init(CheckoutRepository repository, ShippingInformationActivityCallbacks callbacks) {
        mCallbacks = callbacks;
        if (mRepo != null) {
            return;
        }

        mRepo = repository;
        mCallbacks = callbacks;
        mIsLoading.setValue(false);
    }

    public void updateShippingInformation() {
        // Unlike the payment form, every value is read from the LiveData fields, so the only state
        // init must provide for this call is mRepo.
        mIsLoading.setValue(true);
        HashMap<String, Object> requestParams = getUpdateShippingInformationRequestParams();
        mRepo.addShippingAddress(requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                handleUpdateShippingInformationSuccess(responseBody);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                if (mCallbacks != null) {
                    mCallbacks.onUpdateShippingInformationFailure(responseBody);
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Loading is cleared here rather than in onFailure, so it resets even when no
                // callbacks are attached.
                mIsLoading.setValue(false);
            }
        });
    }

    /**
     * All eight keys are always present. A field that was never set maps to null, because getValue
     * returns null before any setValue. is_default carries the Boolean itself rather than the
     * string "on".
     */
    private HashMap<String, Object> getUpdateShippingInformationRequestParams() {
        HashMap<String, Object> requestParams = new HashMap<>();

        requestParams.put("full_name", mFullName.getValue());
        requestParams.put("street_address", mAddressLine1.getValue());
        requestParams.put("street_address_2", mAddressLine2.getValue());
        requestParams.put("city", mCity.getValue());
        requestParams.put("state", mState.getValue());
        requestParams.put("zip", mZip.getValue());
        requestParams.put("country", mCountry.getValue());
        requestParams.put("is_default", mIsDefault.getValue());

        return requestParams;
    }

    /**
     * Copies a ShippingInformation into the observable fields, so observers refill the inputs;
     * data must be non-null because each field is read from it directly.
     */
    public void setData(ShippingInformation data) {
        mFullName.setValue(data.fullName);
        mAddressLine1.setValue(data.addressLine1);
        mAddressLine2.setValue(data.addressLine2);
        mCity.setValue(data.city);
        mState.setValue(data.state);
        mZip.setValue(data.zip);
        mCountry.setValue(data.country);
        mIsDefault.setValue(data.isDefault);
        mIsLoading.setValue(false);
    }

    private void handleUpdateShippingInformationSuccess(String responseBody) {
        if (mCallbacks != null) {
            // The parsed response goes only to the callback; the LiveData fields keep the values
            // that were sent.
            ShippingInformation data = Dalrador.mGson.fromJson(responseBody, ShippingInformation.class);
            mCallbacks.onUpdateShippingInformationSuccess(data);
        }
        // Runs on every success, including when no callbacks are attached, so the loading flag
        // always ends false.
        mIsLoading.setValue(false);
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<String> getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        this.mFullName.setValue(fullName);
    }

    public LiveData<String> getAddressLine1() {
        return mAddressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.mAddressLine1.setValue(addressLine1);
    }

    public LiveData<String> getAddressLine2() {
        return mAddressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.mAddressLine2.setValue(addressLine2);
    }

    public LiveData<String> getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity.setValue(city);
    }

    public LiveData<String> getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState.setValue(state);
    }

    public LiveData<String> getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        this.mZip.setValue(zip);
    }

    public LiveData<String> getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry.setValue(country);
    }

    public LiveData<Boolean> getIsDefault() {
        return mIsDefault;
    }

    /**
     * Whatever value is held here, including null, is sent as is_default by the next update.
     */
    public void setIsDefault(Boolean isDefault) {
        this.mIsDefault.setValue(isDefault);
    }
}
