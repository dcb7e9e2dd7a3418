/*
 * Turns one StoreItem into the LiveData that a store item detail screen observes: text, image
 * URLs, and View visibility constants for each section. setData is the entry point. It posts the
 * item and quantity, fills the parts every item shares, then runs the one branch that matches the
 * item's kind (listing, auction, points bundle, donation), and finally applies sold-out and
 * already-bid overrides on top. The host must call setCallback first, because rendering prices and
 * auction dates calls getString on it without a null check. setData must also run on the main
 * thread, since several fields are written with setValue. openCheckout reads the stored item and
 * selected quantity back out and hands them to the callback.
 */
package com.dalrador.androidnative.drundstore.viewmodels;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.responses.DalradorMembershipResponse;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.drundstore.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds one value per bound view; fields are written only by setData and its helpers, and by the
 * setters the view calls on user input.
 */
public class StoreItemDetailViewModel extends ViewModel {

    public static final String TAG = "StoreItemDetailViewModel";

    /**
     * Supplies string formatting and checkout; it must be set before setData for listing and
     * auction items, where getString is called on it directly.
     */
    private StoreItemDetailCallback mCallback;
    /**
     * Each Visibility field holds View.VISIBLE or View.GONE, or has no value until a render path
     * sets it.
     */
    private MutableLiveData<Integer> mAuctionEndDateTextVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionCountdownContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionCountdownTextVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionStartingBidHeaderVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionBidDisclaimerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionBidAmountInputEditTextVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionPlaceBidButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionPlaceBidButtonContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionGetMorePointsButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mSizeOptionsContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mQuantitySelectorVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mBuyNowButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mQuantityEditTextVisibility = new MutableLiveData<>();
    private MutableLiveData<StoreItem> mStoreItem = new MutableLiveData<>();
    private MutableLiveData<Integer> mActiveImageVisibility = new MutableLiveData<>();
    private MutableLiveData<List<StoreItem.Photo>> mImageList = new MutableLiveData<>();
    private MutableLiveData<String> mActiveImage = new MutableLiveData<>();
    private MutableLiveData<String> mActiveFullResImage = new MutableLiveData<>();
    private MutableLiveData<String> mName = new MutableLiveData<>();
    private MutableLiveData<String> mEndDate = new MutableLiveData<>();
    private MutableLiveData<String> mCountdown = new MutableLiveData<>();
    private MutableLiveData<String> mPricePointsText = new MutableLiveData<>();
    private MutableLiveData<Integer> mPricePointsVisibility = new MutableLiveData<>();
    /**
     * Quantity the member picked, starting at 1; setData seeds it from the item's
     * selectedQuantity, with 0 turned into 1.
     */
    private MutableLiveData<Integer> mSelectedQuantity = new MutableLiveData<>();
    /**
     * Choices for the quantity picker as strings from "1" up to the stock count, e.g. quantity 3
     * gives ["1","2","3"]; setSelectedQuantity parses one of them back.
     */
    private MutableLiveData<ArrayList<String>> mPossibleQuantities = new MutableLiveData<>();
    private MutableLiveData<ArrayList<String>> mSizeOptions = new MutableLiveData<>();
    private MutableLiveData<String> mPriceCashText = new MutableLiveData<>();
    private MutableLiveData<Integer> mPriceCashVisibility = new MutableLiveData<>();
    /**
     * Index into the size options list, not the size string itself.
     */
    private MutableLiveData<Integer> mSelectedSize = new MutableLiveData<>();
    private MutableLiveData<String> mDescription = new MutableLiveData<>();
    private MutableLiveData<Integer> mDescriptionVisibility = new MutableLiveData<>();
    private MutableLiveData<ArrayList<String>> mTagList = new MutableLiveData<>();
    private MutableLiveData<Integer> mThumbnailListLayoutVisibility = new MutableLiveData<>();

    public StoreItemDetailViewModel() {

    }

    public void setCallback(StoreItemDetailCallback callback) {
        mCallback = callback;
    }

    /**
     * Implemented by the host screen: getString resolves a string resource with format arguments,
     * and openCheckout starts checkout for the item and the chosen quantity.
     */
    public interface StoreItemDetailCallback {
        void openCheckout(StoreItem storeItem, int quantity);
        String getString(@StringRes int res, Object... args);
    }

    public LiveData<StoreItem> getData() {
        return mStoreItem;
    }

    /**
     * A null item is reported to RavenUtils and nothing else changes, so observers keep their
     * previous values.
     */
    public void setData(@Nullable StoreItem item) {
        if (item == null) {
            RavenUtils.reportError(new Exception("There was an error rendering the StoreItem, it was null."), null);
            return;
        }
        // A selectedQuantity of 0 is treated as unset and becomes 1 on the passed item itself, so
        // the caller's object changes too.
        if (item.selectedQuantity == 0) {
            item.selectedQuantity = 1;
        }
        mSelectedQuantity.postValue(item.selectedQuantity);
        mStoreItem.postValue(item);
        // Shared parts come first, then exactly one type branch; the checks run in this order, so
        // an item whose isListing is true renders as a listing even if a later check would also
        // match.
        renderUniversalParts(item);
        if (item.isListing()) {
            renderListingOnlyParts(item);
        } else if (item.isAuction()) {
            renderAuctionOnlyParts(item);
        } else if (item.isPointsBundle()) {
            renderPointsBundleOnlyParts(item);
        } else if (item.isDonation()) {
            renderDonationOnlyParts(item);
        } else {
            // Unknown types are reported with the item serialized to JSON; the shared parts
            // rendered above still show.
            HashMap<String, String> ravenData = new HashMap<>();
            ravenData.put("storeItem", Dalrador.mGson.toJson(item));
            RavenUtils.reportError(new Exception(TAG + ": setData: storeItem was not of a listing 'type' currently supported."), ravenData);
        }
        // Runs after the type branch so it overrides it: buy-now and the quantity picker are
        // hidden only when quantity is exactly 0 and isAlwaysAvailable is explicitly false; a null
        // in either field leaves them as rendered.
        if (item.quantity != null && item.quantity == 0 && item.isAlwaysAvailable != null && !item.isAlwaysAvailable) {
            mBuyNowButtonVisibility.setValue(View.GONE);
            mQuantitySelectorVisibility.setValue(View.GONE);
        }
        // Hides the place-bid button for any item kind once the member has a bid, after the branch
        // above has run.
        if (item.bids != null && item.bids.membershipHasBid == true) {
            mAuctionPlaceBidButtonVisibility.setValue(View.GONE);
        }
    }

    /**
     * Fills name, description, images and tags, which every item kind shows.
     */
    private void renderUniversalParts(StoreItem item) {
        mName.postValue(item.name);

        // Null and empty descriptions both hide the description view.
        if (item.description != null && !item.description.isEmpty()) {
            mDescription.postValue(item.description);
            mDescriptionVisibility.setValue(View.VISIBLE);
        } else {
            mDescriptionVisibility.setValue(View.GONE);
        }
        // With two or more photos the thumbnail strip is shown and given the full list; with one
        // photo the strip is hidden and mImageList is not posted. In both cases the first photo
        // becomes the active image: its large thumbnail for display and its original for the
        // full-resolution view.
        if (item.hasPhotos() && item.photos != null) {
            if (item.photos.size() > 1) {
                mThumbnailListLayoutVisibility.postValue(View.VISIBLE);
                mImageList.postValue(item.photos);
            } else {
                mThumbnailListLayoutVisibility.postValue(View.GONE);
            }
            mActiveImageVisibility.postValue(View.VISIBLE);
            StoreItem.Photo mainPhoto = item.photos.get(0);
            if (mainPhoto != null) {
                if (mainPhoto.thumbnails != null) {
                    // If the first photo has no thumbnails, mActiveImage keeps whatever it held
                    // before.
                    mActiveImage.postValue(mainPhoto.thumbnails.large);
                }
                mActiveFullResImage.postValue(mainPhoto.original);
            }
        } else {
            mActiveImageVisibility.postValue(View.GONE);
            mThumbnailListLayoutVisibility.postValue(View.GONE);
        }
        // Tags are posted only when there is at least one, so an empty or null list leaves the
        // earlier value in place.
        if (item.tags != null && item.tags.size() > 0) {
            mTagList.postValue(item.tags);
        }
    }

    /**
     * Shows or hides seven auction views together; the place-bid button and the get-more-points
     * button are not in this set and are set separately by the listing and auction paths.
     */
    private void setAuctionViewVisibility(int auctionVisibility) {
        mAuctionEndDateTextVisibility.postValue(auctionVisibility);
        mAuctionCountdownContainerVisibility.postValue(auctionVisibility);
        mAuctionCountdownTextVisibility.postValue(auctionVisibility);
        mAuctionStartingBidHeaderVisibility.postValue(auctionVisibility);
        mAuctionBidDisclaimerVisibility.postValue(auctionVisibility);
        mAuctionBidAmountInputEditTextVisibility.postValue(auctionVisibility);
        mAuctionPlaceBidButtonContainerVisibility.postValue(auctionVisibility);
    }

    private void renderDonationOnlyParts(StoreItem item) {
        DLog.d(TAG + ": renderDonation: ");
    }

    /**
     * Listing branch: hides the auction views, builds the quantity choices, posts the sizes and
     * shows one price.
     */
    private void renderListingOnlyParts(StoreItem item) {
        setAuctionViewVisibility(View.GONE);
        mAuctionCountdownContainerVisibility.postValue(View.GONE);

        // Choices are built only for limited stock of at least one unit; always-available items or
        // null fields leave mPossibleQuantities unchanged.
        if (item.isAlwaysAvailable != null && !item.isAlwaysAvailable && item.quantity != null && item.quantity >= 1) {
            ArrayList<String> possibleQuantities = new ArrayList<>();
            for (int i = 1; i <= item.quantity; i++) {
                possibleQuantities.add(String.valueOf(i));
            }
            mPossibleQuantities.postValue(possibleQuantities);
            mSelectedQuantity.postValue(1);
        }

        // Sizes are posted as given, including null.
        mSizeOptions.postValue(item.sizes);

        // Points win when the item can be bought both ways. The price is formatted as an integer
        // for the default locale, e.g. 12500 becomes "12,500" in a US locale, and inserted into
        // the points-suffix string. If neither check passes, both price views keep their earlier
        // state.
        if (item.isPurchasableByPoints()) {
            mPricePointsText.setValue(
                    mCallback.getString(
                            R.string.common__pts_suffix,
                            NumberFormat.getIntegerInstance().format(item.pricePoints)));
            mPriceCashVisibility.setValue(View.GONE);
            mPricePointsVisibility.setValue(View.VISIBLE);
        } else if (item.isPurchasableByCash()) {
            // The US dollar symbol is looked up for the device's default locale, so its form can
            // vary ("$" in a US locale). The price is appended with String.valueOf and no number
            // formatting.
            Currency c = Currency.getInstance(Locale.US);
            mPriceCashText.setValue(c.getSymbol() + String.valueOf(item.price));
            mPriceCashVisibility.setValue(View.VISIBLE);
            mPricePointsVisibility.setValue(View.GONE);
        }

        mAuctionGetMorePointsButtonVisibility.postValue(View.GONE);
    }

    private void renderPointsBundleOnlyParts(StoreItem item) {
        DLog.d(TAG + "renderPointsBundle: ");
    }

    /**
     * Auction branch: shows the auction views, hides size, quantity and buy-now, fills the date
     * texts, and shows the minimum bid as the price.
     */
    private void renderAuctionOnlyParts(StoreItem item) {
        setAuctionViewVisibility(View.VISIBLE);
        mSizeOptionsContainerVisibility.postValue(View.GONE);
        mQuantitySelectorVisibility.postValue(View.GONE);
        mBuyNowButtonVisibility.postValue(View.GONE);
        displayStartEndDateInfo(item);

        // For points auctions the starting bid is minimumPoints and the get-more-points button is
        // shown; cash auctions show minimumPrice and hide that button.
        if (item.isPurchasableByPoints()) {
            mPricePointsText.setValue(
                    mCallback.getString(
                            R.string.common__pts_suffix,
                            NumberFormat.getIntegerInstance().format(item.minimumPoints)));
            mPriceCashVisibility.setValue(View.GONE);
            mPricePointsVisibility.setValue(View.VISIBLE);
            mAuctionGetMorePointsButtonVisibility.postValue(View.VISIBLE);
        } else if (item.isPurchasableByCash()) {
            Currency c = Currency.getInstance(Locale.US);
            mPriceCashText.setValue(c.getSymbol() + String.valueOf(item.minimumPrice));
            mPriceCashVisibility.setValue(View.VISIBLE);
            mPricePointsVisibility.setValue(View.GONE);
            mAuctionGetMorePointsButtonVisibility.postValue(View.GONE);
        }

        if (item.bids != null && item.bids.membershipHasBid == false) {
            mAuctionPlaceBidButtonVisibility.setValue(View.VISIBLE);
        } else {
            // Hide the button when there is no bid info or the user has already placed a bid on this listing
            mAuctionPlaceBidButtonVisibility.setValue(View.GONE);
        }
    }

    /**
     * Fills mEndDate and mCountdown. If the start is in the future, only the start text is set and
     * mCountdown is not touched; otherwise the end text and the countdown are posted.
     */
    private void displayStartEndDateInfo(@NonNull StoreItem item) {
        // Countdown text: the end date string is converted to epoch time, formatted as time
        // remaining, then placed into the auction-ends string.
        String endDateFormatted = mCallback.getString(R.string.store__listing__auction_ends,TimestampUtils.getFormattedTimeUntilString(TimestampUtils.getEpochTime(item.getEndDateUtcString())));
        String dateString = null;

        if (item.isEndDateMoreThanWeekAway()) {
            // 'Ends at' is more than 1 wk away, display as: 'Thu, Jun 2, 9:10 AM EST'
            dateString = TimestampUtils.formatDateTimeISO8601(item.getEndDateUtcString(), "EEE, MMM d, h:mm a z", Locale.getDefault());
        } else {
            // 'Ends at' is less than 1 wk away, display as: 'Thursday at 5:21 PM EST'
            dateString = TimestampUtils.formatDateTimeISO8601(item.getEndDateUtcString(), "EEEE 'at' h:mm a z", Locale.getDefault());
        }
        if (item.getStartDatetime() != null &&
                item.getStartDatetime().after(Calendar.getInstance().getTime())) {
            // Auction has not started, so only display the date/time the auction starts
            mEndDate.setValue(mCallback.getString(R.string.store__listing__auction_starts, new SimpleDateFormat("EEE, MMM d, h:mm a z", Locale.getDefault()).format(item.getStartDatetime())));
        } else {
            if (dateString != null) {
                // Display the date/time the auction ends and the countdown
                mEndDate.postValue(mCallback.getString(R.string.store__listing__auction_ends, dateString));
            }
            if (endDateFormatted != null) {
                mCountdown.postValue(endDateFormatted);
            }
        }
    }

    public LiveData<List<StoreItem.Photo>> getImageList() {
        return mImageList;
    }

    public LiveData<String> getActiveImage() {
        return mActiveImage;
    }

    /**
     * Called when another image is picked; the value is posted, so observers see it on a later
     * main-thread pass.
     */
    public void setActiveImage(String photo) {
        mActiveImage.postValue(photo);
    }

    public LiveData<String> getActiveFullResImage() {
        return mActiveFullResImage;
    }

    public LiveData<Integer> getActiveImageVisibility() {
        return mActiveImageVisibility;
    }

    public LiveData<String> getName() {
        return mName;
    }

    public LiveData<String> getPricePointsText() {
        return mPricePointsText;
    }

    public LiveData<Integer> getSelectedQuantity() {
        return mSelectedQuantity;
    }

    /**
     * Expects a numeric string such as those in mPossibleQuantities; Integer.parseInt throws
     * NumberFormatException otherwise. It uses setValue, so it must be called on the main thread.
     */
    public void setSelectedQuantity(String quantity) {
        mSelectedQuantity.setValue(Integer.parseInt(quantity));
    }

    public LiveData<ArrayList<String>> getPossibleQuantities() {
        return mPossibleQuantities;
    }

    public LiveData<ArrayList<String>> getSizeOptions() {
        return mSizeOptions;
    }

    public LiveData<Integer> getSelectedSize() {
        return mSelectedSize;
    }

    /**
     * Takes the picker position; the value is posted rather than set, so this can be called from
     * any thread.
     */
    public void setSelectedSize(int position) {
        mSelectedSize.postValue(position);
    }

    public LiveData<Integer> getAuctionEndDateTextVisibility() {
        return mAuctionEndDateTextVisibility;
    }

    public LiveData<Integer> getAuctionCountdownContainerVisibility() {
        return mAuctionCountdownContainerVisibility;
    }

    public LiveData<Integer> getAuctionCountdownTextVisibility() {
        return mAuctionCountdownTextVisibility;
    }

    public LiveData<Integer> getAuctionStartingBidHeaderVisibility() {
        return mAuctionStartingBidHeaderVisibility;
    }

    public LiveData<Integer> getAuctionBidDisclaimerVisibility() {
        return mAuctionBidDisclaimerVisibility;
    }

    public LiveData<Integer> getAuctionBidAmountInputEditTextVisibility() {
        return mAuctionBidAmountInputEditTextVisibility;
    }

    public LiveData<Integer> getAuctionPlaceBidButtonVisibility() {
        return mAuctionPlaceBidButtonVisibility;
    }

    public LiveData<Integer> getAuctionPlaceBidButtonContainerVisibility() {
        return mAuctionPlaceBidButtonContainerVisibility;
    }

    public LiveData<Integer> getAuctionGetMorePointsButtonVisibility() {
        return mAuctionGetMorePointsButtonVisibility;
    }

    public LiveData<Integer> getSizeOptionsContainerVisibility() {
        return mSizeOptionsContainerVisibility;
    }

    public LiveData<Integer> getThumbnailListLayoutVisibility() {
        return mThumbnailListLayoutVisibility;
    }

    public LiveData<Integer> getQuantitySelectorVisibility() {
        return mQuantitySelectorVisibility;
    }

    public LiveData<Integer> getBuyNowButtonVisibility() {
        return mBuyNowButtonVisibility;
    }

    public LiveData<Integer> getQuantityEditTextVisibility() {
        return mQuantityEditTextVisibility;
    }

    public LiveData<String> getDescription() {
        return mDescription;
    }

    public LiveData<Integer> getDescriptionVisibility() {
        return mDescriptionVisibility;
    }

    public LiveData<ArrayList<String>> getTagList() {
        return mTagList;
    }

    public LiveData<String> getEndDate() {
        return mEndDate;
    }

    public LiveData<String> getCountdown() {
        return mCountdown;
    }

    public LiveData<Integer> getPricePointsVisibility() {
        return mPricePointsVisibility;
    }

    public LiveData<Integer> getPriceCashVisibility() {
        return mPriceCashVisibility;
    }

    public LiveData<String> getPriceCashText() {
        return mPriceCashText;
    }

    /**
     * Falls back to quantity 1 when nothing has been selected, and does nothing when no callback
     * is set.
     */
    public void openCheckout() {
        int selectedQuantity = mSelectedQuantity != null && mSelectedQuantity.getValue() != null ? mSelectedQuantity.getValue() : 1;
        if (mCallback != null) {
            mCallback.openCheckout(mStoreItem.getValue(), selectedQuantity);
        }
    }

    /**
     * Extract the member's current points balance from a membership response.
     * @param response the membership response from the API.
     * @return member's current points balance, or 0 if it could not be read.
     */
    private int extractMembershipPointsBalance(DalradorMembershipResponse response) {
        // Only the first element of data is read; an empty array or any null along the path is
        // reported to RavenUtils with the response as JSON.
        if (response != null && response.data != null && response.data.length > 0 && response.data[0] != null &&
                response.data[0].membership != null) {
            return response.data[0].membership.pointsBalance;
        } else {
            HashMap<String, String> ravenData = new HashMap<>();
            ravenData.put("response", Dalrador.mGson.toJson(response));
            RavenUtils.reportError(new Exception(TAG + ": getMembershipPointsBalance: issue extracting points balance."), ravenData);
            return 0;
        }
    }
}
