/*
 * Holds the payment form state for a checkout screen and submits it as a new billing card. The
 * activity calls init, feeds each input through the setters into one PaymentInformation object,
 * sets a card token, and then calls updatePaymentInformation. That call builds request params from
 * the form, adds the token id and passes them to CheckoutRepository.createBillingCard. On success
 * the body is parsed into a fresh PaymentInformation for the success callback; on failure the raw
 * body goes to the failure callback. isLoading is true from the request until either outcome is
 * handled, and the setters dereference mData, so init must run before them.
 */
package com.dalrador.androidnative.checkout.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.checkout.interfaces.PaymentInformationActivityCallbacks;
import com.dalrador.androidnative.checkout.models.PaymentInformation;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.stripe.android.model.Token;

import java.util.HashMap;

import okhttp3.Headers;

public class PaymentInformationActivityViewModel extends ViewModel {

    private CheckoutRepository mRepo;
    private PaymentInformationActivityCallbacks mCallbacks;
    /**
     * Form values written by the setters; created by the first init call, and replaced by setData
     * or by the parsed server response after a successful update.
     */
    private PaymentInformation mData;
    private Token mStripeToken;

    /**
     * True while a billing card request is in flight; the first init call sets it to false so
     * observers start from a defined value.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    /**
     * Only the first call sets the repository and form data. Later calls replace only the
     * callbacks, so values already entered are not reset.
     */
    public void init(CheckoutRepository repository, PaymentInformationActivityCallbacks callbacks) {
        mCallbacks = callbacks;
        if (mRepo != null) {
            return;
        }

        mRepo = repository;
        mCallbacks = callbacks;
        mData = new PaymentInformation();
        mIsLoading.setValue(false);
    }

    public void updatePaymentInformation() {
        // Loading stays true until either handleUpdatePaymentInformationSuccess or
        // onFailureCompletion clears it.
        mIsLoading.setValue(true);
        HashMap<String, Object> requestParams = getUpdatePaymentInformationRequestParams();
        DLog.d("updatePaymentInformation: stripeToken set");
        // The token id is added after the form params, so setStripeToken must have been called
        // first, because getId is called on mStripeToken directly.
        requestParams.put("stripe_token", mStripeToken.getId());
        mRepo.createBillingCard(requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                handleUpdatePaymentInformationSuccess(responseBody);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                if (mCallbacks != null) {
                    mCallbacks.onUpdatePaymentInformationFailure(responseBody);
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Loading is cleared here rather than in onFailure, so it resets whether or not
                // callbacks are attached.
                mIsLoading.setValue(false);
            }
        });
    }

    /**
     * Builds the request map from mData; for example, with sameAddressAsShipping true and
     * isDefault true the map holds only is_default set to "on", and the caller then adds
     * stripe_token.
     */
    private HashMap<String, Object> getUpdatePaymentInformationRequestParams() {
        HashMap<String, Object> requestParams = new HashMap<>();

        // If user is using the same shipping address or not.
        if (!mData.sameAddressAsShipping) {
            requestParams.put("full_name", mData.fullName);
            requestParams.put("street_address", mData.addressLine1);
            requestParams.put("street_address_2", mData.addressLine2);
            requestParams.put("city", mData.city);
            requestParams.put("state", mData.state);
            requestParams.put("zip", mData.zip);
            requestParams.put("country", mData.country);
        }

        // Set as default payment method for future purchases
        // Only add this param if is true
        if (mData.isDefault) {
            requestParams.put("is_default", "on");
        }

        return requestParams;
    }

    private void handleUpdatePaymentInformationSuccess(String responseBody) {
        if (mCallbacks != null) {
            // The response replaces the form data only when callbacks are attached; without them
            // mData keeps the values that were entered.
            mData = Dalrador.mGson.fromJson(responseBody, PaymentInformation.class);
            mCallbacks.onUpdatePaymentInformationSuccess(mData);
        }
        // Reached on success whether or not callbacks exist, so the loading flag always ends false
        // after a successful response.
        mIsLoading.setValue(false);
    }

    public void setFullName(String fullName) {
        mData.fullName = fullName;
    }

    public void setAddressLine1(String addressLine1) {
        mData.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        mData.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        mData.city = city;
    }

    public void setState(String state) {
        mData.state = state;
    }

    public void setZip(String zip) {
        mData.zip = zip;
    }

    public void setCountry(String country) {
        mData.country = country;
    }

    public void setNameOnCard(String nameOnCard) {
        mData.nameOnCard = nameOnCard;
    }

    public void setCardNumber(String cardNumber) {
        mData.cardNumber = cardNumber;
    }

    public void setCvc(String cvc) {
        mData.cvc = cvc;
    }

    public void setExpiryMonth(String expiryMonth) {
        mData.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        mData.expiryYear = expiryYear;
    }

    public void setSameAddressAsShipping(boolean sameAddressAsShipping) {
        mData.sameAddressAsShipping = sameAddressAsShipping;
    }

    public void setSaveForLater(Boolean saveForLater) {
        // The save-for-later choice is stored as isDefault, which decides whether is_default is
        // sent.
        mData.isDefault = saveForLater;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public Token getStripeToken() {
        return mStripeToken;
    }

    public void setStripeToken(Token stripeToken) {
        mStripeToken = stripeToken;
    }

    /**
     * Replaces the whole form object; a later init call does not recreate mData, so this value
     * persists across re-initialisation.
     */
    public void setData(PaymentInformation data) {
        mData = data;
    }
}
