/*
 * Converts an auction StoreItem into display-ready strings and visibility flags posted to LiveData
 * for a bound view. setData first picks a starting-bid format by payment type, then posts the
 * thumbnail, title and description, and finally the start or end text and the countdown. Localized
 * strings come from a StoreItemAuctionViewCallback, which setCallback must supply before setData,
 * because the points and date paths call it.
 */
package com.dalrador.androidnative.drundstore.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.drundstore.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class StoreItemAuctionViewModel extends ViewModel {

    private static final String TAG = "StoreItemAuctionViewModel";

    private MutableLiveData<String> mThumbnailImage = new MutableLiveData<>();
    private MutableLiveData<String> mTitleText = new MutableLiveData<>();
    private MutableLiveData<String> mDescriptionText = new MutableLiveData<>();
    private MutableLiveData<Integer>mDescriptionTextVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mStartingBidText = new MutableLiveData<>();
    private MutableLiveData<String> mDateText = new MutableLiveData<>();
    private MutableLiveData<Integer> mCountdownVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mCountDownText = new MutableLiveData<>();

    private MutableLiveData<StoreItem> mData = new MutableLiveData<>();

    StoreItemAuctionViewCallback mCallback;

    /**
     * Chooses between a "starts" label for auctions not yet begun and an "ends" label plus
     * countdown for running ones. The end-date pattern includes month and day only when the end is
     * more than a week away, otherwise just weekday and time.
     */
    private void displayStartEndDateInfo(StoreItem storeItem) {
        String startDate = TimestampUtils.getFormattedTimeUntilString(TimestampUtils.getEpochTime(storeItem.getStartDateUtcString()));
        String endDate = null;
        if(storeItem.isEndDateMoreThanWeekAway()) {
            endDate = TimestampUtils.formatDateTimeISO8601(storeItem.getEndDateUtcString(), "EEE, MMM d, h:mm a", Locale.getDefault());
        } else {
            endDate = TimestampUtils.formatDateTimeISO8601(storeItem.getEndDateUtcString(), "E',' h:mm a", Locale.getDefault());
        }
        // A null start datetime counts as already started, so the end branch runs.
        if((storeItem.getStartDatetime() != null) && storeItem.getStartDatetime().after(Calendar.getInstance().getTime())) {
            // postValue keeps the order of the other posted values and works from any thread.
            mDateText.postValue(mCallback.getString(R.string.store__listing__auction_starts, startDate));
            mCountdownVisibility.postValue(View.GONE);
        } else {
            if(endDate != null) {
                mDateText.postValue(mCallback.getString(R.string.store__listing__auction_ends, endDate));
            }
            String endForTimer = TimestampUtils.getFormattedTimeUntilString(TimestampUtils.getEpochTime(storeItem.getEndDateUtcString()));
            // The countdown is hidden when the end is more than a week away or the time-until
            // string is null, so a long auction shows only its end date.
            if(storeItem.isEndDateMoreThanWeekAway() || endForTimer == null) {
                mCountdownVisibility.postValue(View.GONE);
            } else {
                mCountDownText.postValue(endForTimer);
                mCountdownVisibility.postValue(View.VISIBLE);
            }
        }

    }

    private void displayCashAuction(StoreItem storeItem) {
        Currency usd = Currency.getInstance(Locale.US);
        // The raw minimumPrice is appended to the symbol without grouping or decimal formatting.
        // getSymbol uses the default display locale, so in some locales it may read "US$".
        String bid = usd.getSymbol() + storeItem.minimumPrice;
        mStartingBidText.postValue(bid);
    }

    private void displayPointsAuction(StoreItem storeItem) {
        // A null minimumPoints leaves the starting-bid text from any earlier item in place.
        if(storeItem.minimumPoints != null) {
            // Groups digits by the default locale, e.g. 12500 becomes "12,500", before the points
            // suffix resource wraps it.
            String formattedPoints = NumberFormat.getIntegerInstance().format(storeItem.minimumPoints);
            String bid = mCallback.getString(R.string.common__pts_suffix, formattedPoints);
            mStartingBidText.postValue(bid);
        }
    }

    public void setCallback(StoreItemAuctionViewModel.StoreItemAuctionViewCallback callback) {
        mCallback = callback;
    }

    public LiveData<String> getThumbnailImage() {return mThumbnailImage;}

    public LiveData<String> getTitleText() {return mTitleText;}

    public LiveData<String> getDescriptionText() {return mDescriptionText;}

    public LiveData<Integer> getDescriptionTextVisibility() {return mDescriptionTextVisibility;}

    public LiveData<String> getStartingBidText() {return mStartingBidText;}

    public LiveData<String> getDateText() {return mDateText;}

    public LiveData<Integer> getCountdownVisibility() {return mCountdownVisibility;}

    public LiveData<String> getCountdownText() {return mCountDownText;}

    public LiveData<StoreItem> getData() {return mData;}


    public void setData(StoreItem storeItem) {
        // Points takes precedence when an item is purchasable both ways, and an item that is
        // neither posts no bid text.
        if(storeItem.isPurchasableByPoints()) {
            displayPointsAuction(storeItem);
        } else if(storeItem.isPurchasableByCash()) {
            displayCashAuction(storeItem);
        }

        mData.postValue(storeItem);

        // If the first photo or its thumbnails are missing, the previous thumbnail is kept. Only
        // an item with no photos posts null.
        if(storeItem.hasPhotos()) {
            StoreItem.Photo photo = storeItem.getPhoto(0);
            if(photo != null && photo.thumbnails != null) {
                mThumbnailImage.postValue(photo.thumbnails.large);
            }
        } else {
            mThumbnailImage.postValue(null);
        }

        mTitleText.postValue(storeItem.name);

        if(storeItem.description != null && !storeItem.description.isEmpty()) {
            mDescriptionText.postValue(storeItem.description);
            mDescriptionTextVisibility.postValue(View.VISIBLE);
        } else {
            mDescriptionTextVisibility.postValue(View.GONE);
        }

        displayStartEndDateInfo(storeItem);
    }

    private String formatExpirationDate(long expirationTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, h:mm a", Locale.getDefault());
        Date expiration = new Date(expirationTime);
        return sdf.format(expiration);
    }

    /**
     * Lets the view model resolve formatted string resources without holding a Context. The
     * arguments fill the resource's format placeholders.
     */
    public interface StoreItemAuctionViewCallback {
        String getString(int resourceId, Object... formatArgs);
    }
}
