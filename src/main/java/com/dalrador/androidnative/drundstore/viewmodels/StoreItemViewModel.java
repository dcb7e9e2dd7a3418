/*
 * Turns one StoreItem into LiveData values that a store item layout can observe: texts, visibility
 * flags held as View constants, and color resource ids. setCallback must come before setData,
 * because the points price and the quantity-limit text are built through the callback's getString.
 * setData rejects null items and items that can be bought with both points and cash. Otherwise it
 * picks points or cash pricing, fills in the name, thumbnail and description, shows either a
 * quantity limit or an expiration line, and applies the sold-out styling last. Some values use
 * setValue and others postValue, so setData must run on the main thread, and observers may see the
 * posted values arrive later than the set ones.
 */
package com.dalrador.androidnative.drundstore.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.drundstore.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class StoreItemViewModel {
    /**
     * Holds the last item accepted by setData; a rejected item leaves it, and every other value
     * here, unchanged.
     */
    private MutableLiveData<StoreItem> mStoreItem = new MutableLiveData<>();
    /**
     * Needed by displayPointsPrice and the quantity-limit branch; if it is unset when either runs,
     * the getString call throws a NullPointerException.
     */
    private StoreItemViewCallback mCallback;

    private MutableLiveData<String> mThumbnailImage = new MutableLiveData<>();
    private MutableLiveData<String> mItemNameText = new MutableLiveData<>();
    /**
     * Every visibility field holds View.VISIBLE or View.GONE and stays null until a setData call
     * first writes it.
     */
    private MutableLiveData<Integer> mItemDescriptionVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mItemDescriptionText = new MutableLiveData<>();

    private MutableLiveData<Integer> mItemPricePointsVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mItemPriceCurrencyVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mItemPricePointsText = new MutableLiveData<>();
    private MutableLiveData<String> mItemPriceCurrencyText = new MutableLiveData<>();

    private MutableLiveData<Integer> mItemExpirationVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mItemExpirationText = new MutableLiveData<>();

    private MutableLiveData<Integer> mItemQuantityLimitVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mItemQuantityLimitText = new MutableLiveData<>();

    /**
     * The color fields hold R.color resource ids, not resolved color values, so the observer has
     * to resolve them before applying them.
     */
    private MutableLiveData<Integer> mTitleTextColor = new MutableLiveData<>();
    private MutableLiveData<Integer> mPointsPriceTextColor = new MutableLiveData<>();
    private MutableLiveData<Integer> mDescriptionTextColor = new MutableLiveData<>();
    private MutableLiveData<Integer> mPriceCurrencyTextColor = new MutableLiveData<>();
    private MutableLiveData<Integer> mLimitGroupVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mSoldOutTextVisibility = new MutableLiveData<>();

    /**
     * getString is expected to format a string resource with arguments; launchAddressFormIfNeeded
     * is never called from this class.
     */
    public interface StoreItemViewCallback{
        void launchAddressFormIfNeeded();
        String getString(int resId, Object... formatArgs);
    }

    /**
     * The four auction and listing wrappers only forward to displayCashPrice or
     * displayPointsPrice, so auctions and listings currently render their prices the same way.
     */
    private void displayCashAuction(StoreItem item) {
        displayCashPrice(item);
    }

    private void displayPointsAuction(StoreItem item) {
        displayPointsPrice(item);
    }

    private void displayPointsListing(StoreItem item) {
        displayPointsPrice(item);
    }

    private void displayCashListing(StoreItem item) {
        displayCashPrice(item);
    }

    private void displayThumbnailImage(StoreItem item) {
        // Only the first photo is used; when it or its thumbnails are missing, the thumbnail keeps
        // whatever an earlier setData stored.
        StoreItem.Photo photo = item.getPhoto(0);
        if (photo != null && photo.thumbnails != null) {
            mThumbnailImage.setValue(photo.thumbnails.large);
        }
    }

    private void displayDescription(StoreItem item) {
        // A null description and an empty one both hide the field; the old text is hidden but not
        // cleared.
        if (item.description != null && !item.description.isEmpty()) {
            mItemDescriptionText.postValue(item.description);
            mItemDescriptionVisibility.postValue(View.VISIBLE);
        } else {
            mItemDescriptionVisibility.postValue(View.GONE);
        }
    }

    private void displayPointsPrice(StoreItem item) {
        mItemPricePointsVisibility.postValue(View.VISIBLE);
        mItemPriceCurrencyVisibility.postValue(View.GONE);

        // Groups digits by the default locale, so pricePoints 12500 becomes "12,500" under a US
        // locale before the points suffix resource is applied.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        String priceText = nf.format(item.pricePoints);
        priceText = mCallback.getString(R.string.common__pts_suffix, priceText);

        mItemPricePointsText.postValue(priceText);
    }

    private void displayCashPrice(StoreItem item) {
        // The US currency symbol is "$", and item.price is concatenated as it is, without grouping
        // or decimal formatting.
        String priceText = Currency.getInstance(Locale.US).getSymbol() + item.price;

        // Exactly one of the two price rows is made visible for the item.
        mItemPricePointsVisibility.postValue(View.GONE);
        mItemPriceCurrencyVisibility.postValue(View.VISIBLE);
        mItemPriceCurrencyText.postValue(priceText);
    }


    /**
     * If there is an expiration date or a quantity limit, only one can be shown.
     * The StoreItem DB model uses several optional fields here for limit/expiration values to
     * determine which case is applicable.
     * @param item StoreItem
     */
    private void setExpirationOrLimitedQuantityValues(StoreItem item) {
        // A null isAlwaysAvailable counts as false, so the item may still show a quantity limit.
        boolean hasNoExpiration = ((item.isAlwaysAvailable != null) && item.isAlwaysAvailable);
        // A quantity limit is only shown for items that are not always available
        boolean shouldShowQuantityLimit = item.quantity != null && item.quantity < 100 && !hasNoExpiration;

        // Example: quantity 42 with isAlwaysAvailable null shows the limit line with "42";
        // quantity 100, a null quantity, or an always-available item falls through to the
        // expiration check.
        if  (shouldShowQuantityLimit) {
            mItemExpirationVisibility.setValue(View.GONE);
            NumberFormat numberFormatter = NumberFormat.getIntegerInstance(Locale.getDefault());
            String quantityString = numberFormatter.format(item.quantity);
            mItemQuantityLimitText.setValue(mCallback.getString(R.string.store__listing__limited_quantity_title, quantityString));
            mItemQuantityLimitVisibility.setValue(View.VISIBLE);
        } else {
            // When the item is not time-limited or has no end date, neither visibility is written,
            // so both keep their earlier values.
            if (item.isTimeLimited != null && item.isTimeLimited) {
                if (item.getEndDateUtcString() != null) {
                    mItemExpirationVisibility.setValue(View.VISIBLE);
                    mItemExpirationText.setValue(TimestampUtils.getStoreItemExpiresInText(item.getEndDateUtcString()));
                    mItemQuantityLimitVisibility.setValue(View.GONE);
                }
            }
        }
    }

    public LiveData<StoreItem> getData() {
        return mStoreItem;
    }

    public void setData(StoreItem item) {
        // A null item is reported through RavenUtils and ignored, leaving the previous item's
        // values on screen.
        if (item == null) {
            RavenUtils.reportError(new Exception("Tried to render null StoreItem"), null);
            return;
        }

        // This check runs before mStoreItem is set, so a rejected item changes no observable
        // value.
        if (item.isPurchasableByPoints() && item.isPurchasableByCash()) {
            // Community Created Listing included both Cash and Points in checkout.
            // Not currently supported.
            RavenUtils.reportError(
                new Exception("Community created Listing with both Cash and Points. Not currently allowed"),
                null
            );
            return;
        }

        mStoreItem.setValue(item);

        // An item that is neither an auction nor a listing, or neither points- nor
        // cash-purchasable, leaves both price rows as they were.
        if (item.isPurchasableByPoints()) {
            if (item.isAuction()) {
                displayPointsAuction(item);
            } else if (item.isListing()) {
                displayPointsListing(item);
            }
        } else if (item.isPurchasableByCash()) {
            if (item.isAuction()) {
                displayCashAuction(item);
            } else if (item.isListing()) {
                displayCashListing(item);
            }
        }

        mItemNameText.postValue(item.name);
        displayThumbnailImage(item);
        displayDescription(item);

        // If there is an expiration date or a quantity limit, only one can be shown
        setExpirationOrLimitedQuantityValues(item);
        // The limit group and sold-out label are separate LiveData values, so a sold-out item
        // hides the limit group whatever the previous step chose.
        setIsSoldOutProperties(item.isSoldOut());
    }

    public void setCallback(StoreItemViewCallback callback) {
        // Must be called before setData.
        mCallback = callback;
    }

    private String formatExpirationDate(long expirationDateMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, h:mm a", Locale.getDefault());
        Date resultDate = new Date(expirationDateMillis);
        return sdf.format(resultDate);
    }


    public LiveData<String> getThumbnailImage() {
        return mThumbnailImage;
    }

    public LiveData<String> getItemNameText() {
        return mItemNameText;
    }

    public LiveData<String> getItemDescriptionText() {
        return mItemDescriptionText;
    }

    public LiveData<Integer> getItemPricePointsVisibility() {
        return mItemPricePointsVisibility;
    }

    public LiveData<String> getItemPricePointsText() {
        return mItemPricePointsText;
    }

    public LiveData<Integer> getItemExpirationVisibility() {
        return mItemExpirationVisibility;
    }

    public LiveData<String> getItemExpirationText() {
        return mItemExpirationText;
    }

    public LiveData<Integer> getItemQuantityLimitVisibility() {
        return mItemQuantityLimitVisibility;
    }

    public LiveData<String> getItemQuantityLimitText() {
        return mItemQuantityLimitText;
    }

    private void setIsSoldOutProperties(boolean isSoldOut) {
        int titleTextColor;
        int pointsTextColor;
        int descriptionTextColor;
        int currencyTextColor;
        int limitGroupVisibility;
        int soldOutTextVisibility;

        // Sold out greys every text to black_250, hides the limit group and shows the sold-out
        // label; otherwise the description is lighter (black_500) than the other texts.
        if (isSoldOut) {
            titleTextColor = R.color.black_250;
            pointsTextColor = R.color.black_250;
            descriptionTextColor = R.color.black_250;
            currencyTextColor = R.color.black_250;
            limitGroupVisibility = View.GONE;
            soldOutTextVisibility = View.VISIBLE;
        } else {
            titleTextColor = R.color.black_800;
            pointsTextColor = R.color.black_800;
            descriptionTextColor = R.color.black_500;
            currencyTextColor = R.color.black_800;
            limitGroupVisibility = View.VISIBLE;
            soldOutTextVisibility = View.GONE;
        }

        mTitleTextColor.setValue(titleTextColor);
        mPointsPriceTextColor.setValue(pointsTextColor);
        mDescriptionTextColor.setValue(descriptionTextColor);
        mPriceCurrencyTextColor.setValue(currencyTextColor);
        mLimitGroupVisibility.setValue(limitGroupVisibility);
        mSoldOutTextVisibility.setValue(soldOutTextVisibility);
    }

    public LiveData<Integer> getItemPriceCurrencyVisibility() {
        return mItemPriceCurrencyVisibility;
    }

    public LiveData<String> getItemPriceCurrencyText() {
        return mItemPriceCurrencyText;
    }

    public LiveData<Integer> getTitleTextColor() {
        return mTitleTextColor;
    }

    public LiveData<Integer> getPointsPriceTextColor() {
        return mPointsPriceTextColor;
    }

    public LiveData<Integer> getDescriptionTextColor() {
        return mDescriptionTextColor;
    }

    public LiveData<Integer> getPriceCurrencyTextColor() {
        return mPriceCurrencyTextColor;
    }

    public LiveData<Integer> getLimitGroupVisibility() {
        return mLimitGroupVisibility;
    }

    public LiveData<Integer> getSoldOutTextVisibility() {
        return mSoldOutTextVisibility;
    }
}
