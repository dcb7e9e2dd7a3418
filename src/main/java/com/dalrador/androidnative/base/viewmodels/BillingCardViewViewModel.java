/*
 * ViewModel that turns a BillingCard into display-ready LiveData: the card itself, a brand icon
 * resource, an "ending in" text and an expiry text. The format strings come from the
 * BillingCardViewCallback, so init must be called before setData or the string lookups run against
 * a null callback.
 */
package com.dalrador.androidnative.base.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.models.BillingCard;
import com.stripe.android.model.Card;

public class BillingCardViewViewModel extends ViewModel {

    private BillingCardViewCallback mViewCallback;

    private MutableLiveData<BillingCard> mCard = new MutableLiveData<>();
    private MutableLiveData<Integer> mCardImageResource = new MutableLiveData<>();
    private MutableLiveData<String> mCardNumberText = new MutableLiveData<>();
    private MutableLiveData<String> mCardExpiryText = new MutableLiveData<>();

    public void init(BillingCardViewCallback viewCallback){
        mViewCallback = viewCallback;
    }

    public LiveData<BillingCard> getData(){
        return mCard;
    }

    /**
     * A null card is ignored and earlier values stay in place. postValue lets this run off the
     * main thread, and observers receive the values after a later main-thread dispatch.
     */
    public void setData(BillingCard card){
        if(card != null){
            mCard.postValue(card);
            // Without a card type the icon LiveData keeps its previous value.
            if(card.type != null){
                int cardImageResource = Card.getBrandIcon(card.type);
                mCardImageResource.postValue(cardImageResource);
            }
            mCardNumberText.postValue(String.format(mViewCallback.getStringResource(R.string.billing_card_ending_in_text), card.last4));
            // The expiry format string receives the month first and the year second.
            mCardExpiryText.postValue(String.format(mViewCallback.getStringResource(R.string.billing_card_expires_text), card.expMonth, card.expYear));
        }
    }

    public LiveData<Integer> getCardImageResource() {
        return mCardImageResource;
    }

    public LiveData<String> getCardNumberText() {
        return mCardNumberText;
    }

    public LiveData<String> getCardExpiryText() {
        return mCardExpiryText;
    }

    public interface BillingCardViewCallback {
        String getStringResource(int resId);
    }

}
