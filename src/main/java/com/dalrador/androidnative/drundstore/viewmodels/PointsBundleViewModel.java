/*
 * Turns a points-bundle StoreItem into display strings held in LiveData. setData posts the name, a
 * locale-formatted points amount and a US-dollar price for observers to read, and keeps the item
 * for later retrieval.
 */
package com.dalrador.androidnative.drundstore.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.StoreItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PointsBundleViewModel extends ViewModel {

    private static final String TAG = "PointsBundleViewModel";

    private MutableLiveData<String> mName = new MutableLiveData();
    private MutableLiveData<String> mAmount = new MutableLiveData();
    private MutableLiveData<String> mBonus = new MutableLiveData();
    private MutableLiveData<String> mPrice = new MutableLiveData();
    private StoreItem mStoreItem;

    public void setData(StoreItem storeItem) {
        mStoreItem = storeItem;
        mName.postValue(storeItem.name);
        // The amount uses the device locale's grouping, so 1500 shows as "1,500" in English and
        // "1.500" in German.
        NumberFormat nf = DecimalFormat.getNumberInstance(Locale.getDefault());
        String formattedAmount = nf.format(Float.valueOf(storeItem.pointsQuantity));
        mAmount.postValue(formattedAmount);
        // Price is posted only when present, so for an item without a price the LiveData keeps
        // whatever an earlier item set. It is always formatted for Locale.US, e.g. "$4.99",
        // whatever the device locale.
        if(storeItem.price != null) {
            NumberFormat priceFormatter = NumberFormat.getCurrencyInstance(Locale.US);
            mPrice.postValue(priceFormatter.format(Float.valueOf(storeItem.price)));
        }
    }

    public LiveData<String> getName() {
        return mName;
    }

    public LiveData<String> getAmount() {
        return mAmount;
    }

    public LiveData<String> getBonus() {
        return mBonus;
    }

    public LiveData<String> getPrice() { return mPrice; }

    public StoreItem getStoreItem() { return mStoreItem; }
}
