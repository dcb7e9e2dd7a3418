/*
 * Maps one StoreItem onto the text and image LiveData that a store search result row observes: the
 * first photo's large thumbnail, the name, the description, the points price and the type.
 * setCallback must be called before setData, which formats the points price through the callback
 * without a null check.
 */
package com.dalrador.androidnative.drundstore.viewmodels;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.drundstore.R;

import java.text.NumberFormat;

public class StoreItemResultViewModel extends ViewModel {

    private MutableLiveData<String> mThumbnailImage = new MutableLiveData<>();
    private MutableLiveData<String> mItemNameText = new MutableLiveData<>();
    private MutableLiveData<Integer> mItemDescriptionVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mItemDescriptionText = new MutableLiveData<>();
    private MutableLiveData<String> mItemPricePointsText = new MutableLiveData<>();
    private MutableLiveData<String> mItemCategoryText = new MutableLiveData<>();
    private MutableLiveData<StoreItem> mData = new MutableLiveData<>();
    private StoreItemResultViewCallback mCallback;

    public interface StoreItemResultViewCallback {
        String getString(@StringRes int res, Object... args);
    }

    public void setCallback(StoreItemResultViewCallback callback) {
        mCallback = callback;
    }

    public StoreItemResultViewModel() {

    }

    public LiveData<String> getThumbnailImage() {
        return mThumbnailImage;
    }

    public LiveData<String> getItemNameText() {
        return mItemNameText;
    }

    public LiveData<Integer> getItemDescriptionVisibility() {
        return mItemDescriptionVisibility;
    }

    public LiveData<String> getItemDescriptionText() {
        return mItemDescriptionText;
    }

    public LiveData<String> getItemPricePointsText() {
        return mItemPricePointsText;
    }

    public LiveData<String> getItemCategoryText() {
        return mItemCategoryText;
    }

    public LiveData<StoreItem> getData() {
        return mData;
    }

    /**
     * storeItem must not be null. The thumbnail uses setValue, so this must run on the main
     * thread; with no first photo or no thumbnails, mThumbnailImage keeps its earlier value.
     */
    public void setData(StoreItem storeItem) {
        mData.postValue(storeItem);
        StoreItem.Photo mainPhoto = storeItem.getPhoto(0);
        if (mainPhoto != null && mainPhoto.thumbnails != null) {
            mThumbnailImage.setValue(mainPhoto.thumbnails.large);
        }
        mItemNameText.postValue(storeItem.name);
        // Only null hides the description; an empty string still makes the view visible.
        if (storeItem.description != null) {
            mItemDescriptionText.postValue(storeItem.description);
            mItemDescriptionVisibility.postValue(View.VISIBLE);
        } else {
            mItemDescriptionVisibility.postValue(View.GONE);
        }
        // Points use the default locale's integer grouping, e.g. 1500 becomes "1,500" in a US
        // locale, inside the points-suffix string.
        mItemPricePointsText.postValue(mCallback.getString(R.string.common__pts_suffix, NumberFormat.getIntegerInstance().format(storeItem.pricePoints)));
        // The category line shows the item's type field as is.
        mItemCategoryText.postValue(storeItem.type);
    }

}
