/*
 * Turns one StoreItem into LiveData values for a cart row's data binding: text for the name,
 * variant size, price and quantity, color resource ids for the quantity buttons, and View
 * visibility constants. setData recomputes the item-driven values. increaseQuantity and
 * decreaseQuantity change the stored item's selectedQuantity in place, rerun setData and then
 * notify the listener. A Callback that supplies string resources must be set before setData
 * handles a points item. Receipt mode and the divider are set separately by the owner.
 */
package com.dalrador.androidnative.checkout.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.views.CartItemView;
import com.dalrador.androidnative.core.models.StoreItem;

import java.text.NumberFormat;
import java.util.Locale;

public class CartItemViewModel extends ViewModel {
    /**
     * Holds the item last passed to setData. The click handlers read and modify this same object.
     */
    private MutableLiveData<StoreItem> mData;
    private MutableLiveData<String> mThumbnailImage;
    private MutableLiveData<String> mItemNameText;
    private MutableLiveData<String> mItemOptionsText;
    private MutableLiveData<String> mItemPriceText;
    private MutableLiveData<String> mQuantityText;
    private MutableLiveData<String> mItemPointsPriceText;
    private MutableLiveData<Integer> mQuantityDecreaseIconTint;
    private MutableLiveData<Integer> mQuantityIncreaseIconTint;
    private MutableLiveData<Integer> mThumbnailImageVisibility;
    private MutableLiveData<Integer> mItemOptionsTextVisibility;
    private MutableLiveData<Integer> mHeaderQuantityTextVisibility;
    private MutableLiveData<Integer> mQuantityViewVisibility;
    private MutableLiveData<Integer> mDividerViewVisibility;
    private MutableLiveData<Integer> mItemPriceVisibility;
    private MutableLiveData<Integer> mItemPointsPriceVisibility;
    private MutableLiveData<Integer> mPriceCashContainerVisibility;
    private MutableLiveData<Integer> mPricePointsContainerVisibility;
    private CartItemView.CartItemViewCallbacks mListener;
    /**
     * Supplies formatted resource strings. setData calls it without a null check when pricing a
     * points item.
     */
    private Callback mCallback;

    public CartItemViewModel() {
        mThumbnailImage = new MutableLiveData<>();
        mItemNameText = new MutableLiveData<>();
        mItemOptionsText = new MutableLiveData<>();
        mItemPriceText = new MutableLiveData<>();
        mQuantityText = new MutableLiveData<>();
        mItemPointsPriceText = new MutableLiveData<>();
        mQuantityDecreaseIconTint = new MutableLiveData<>();
        mQuantityIncreaseIconTint = new MutableLiveData<>();
        mThumbnailImageVisibility = new MutableLiveData<>();
        mItemOptionsTextVisibility = new MutableLiveData<>();
        mHeaderQuantityTextVisibility = new MutableLiveData<>();
        mQuantityViewVisibility = new MutableLiveData<>();
        mDividerViewVisibility = new MutableLiveData<>();
        mItemPriceVisibility = new MutableLiveData<>();
        mItemPointsPriceVisibility = new MutableLiveData<>();
        mPriceCashContainerVisibility = new MutableLiveData<>();
        mPricePointsContainerVisibility = new MutableLiveData<>();
        mData = new MutableLiveData<>();
    }

    public void setData(StoreItem storeItem) {
        // LiveData.setValue must be called on the main thread, so setData and the click handlers
        // that call it run there.
        mData.setValue(storeItem);

        /*
            Image
         */
        if (storeItem.hasPhotos()) {
            // Only the first photo is used. If it or its thumbnails are null, neither the image
            // nor its visibility changes, so the row keeps its earlier values.
            StoreItem.Photo photo = storeItem.getPhoto(0);
            if (photo != null && photo.thumbnails != null) {
                mThumbnailImage.setValue(photo.thumbnails.medium);
                mThumbnailImageVisibility.setValue(View.VISIBLE);
            }
        } else {
            mThumbnailImageVisibility.setValue(View.GONE);
        }

        /*
            Item Name
         */
        mItemNameText.setValue(storeItem.name);

        /*
            Item Options
         */
        if (storeItem.selectedVariant == null) {
            mItemOptionsTextVisibility.setValue(View.GONE);
        } else {
            mItemOptionsText.setValue(storeItem.selectedVariant.size);
            mItemOptionsTextVisibility.setValue(View.VISIBLE);
        }

        /*
            Item Price
         */
        if (storeItem.isPurchasableByPoints()) {
            // Points pricing takes precedence: for a points item the cash price is hidden even if
            // a price is set. Auctions show the current bid instead of the list price. For
            // example, in a US default locale, pricePoints 12500 is formatted as 12,500 and passed
            // to the points suffix string.
            if (storeItem.isAuction()) {
                mItemPointsPriceText.setValue(mCallback.getString(R.string.common__pts_suffix,
                        NumberFormat.getIntegerInstance().format(storeItem.bidPoints)));
            } else {
                mItemPointsPriceText.setValue(mCallback.getString(R.string.common__pts_suffix,
                        NumberFormat.getIntegerInstance().format(storeItem.pricePoints)));
            }
            mItemPriceVisibility.setValue(View.GONE);
            mItemPointsPriceVisibility.setValue(View.VISIBLE);
        } else if (storeItem.price != null) {
            if (storeItem.isAuction()) {
                // Cash amounts always use US currency formatting, whatever the device locale, so
                // 19.5 shows as $19.50.
                mItemPriceText.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(storeItem.bidCash)));
            } else {
                mItemPriceText.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(storeItem.price)));
            }

            mItemPriceVisibility.setValue(View.VISIBLE);
            mItemPointsPriceVisibility.setValue(View.GONE);
        }

        /*
            Quantity
         */
        if (storeItem.selectedQuantity == 0) {
            // A selectedQuantity of 0 means nothing has been chosen yet, so the item's quantity
            // field is shown instead.
            mQuantityText.setValue(String.valueOf(storeItem.quantity));
        } else {
            mQuantityText.setValue(String.valueOf(storeItem.selectedQuantity));
        }
        // Decrease is enabled only above 1, matching decreaseQuantity. With selectedQuantity 1 the
        // button is tinted as disabled.
        if (storeItem.selectedQuantity > 1) {
            mQuantityDecreaseIconTint.setValue(R.color.primary_black_opaque);
        } else {
            mQuantityDecreaseIconTint.setValue(R.color.disabled_black_opaque);
        }

        // Increase is enabled only for non-auction items that are always available or below their
        // stock quantity. This must match the test in increaseQuantity.
        if (!storeItem.isAuction() &&
                ((storeItem.isAlwaysAvailable != null && storeItem.isAlwaysAvailable) ||
                        (storeItem.quantity != null && storeItem.selectedQuantity < storeItem.quantity))) {
            // For example, with quantity 5 and selectedQuantity 4 the button is enabled, and after
            // one increase to 5 it turns disabled.
            mQuantityIncreaseIconTint.setValue(R.color.primary_black_opaque);
        } else {
            mQuantityIncreaseIconTint.setValue(R.color.disabled_black_opaque);
        }
    }

    public void setReceiptModeEnabled(boolean enableReceiptMode) {
        // Receipt mode shows the read-only header quantity and hides the adjustable quantity view.
        // The two visibilities are always set opposite to each other.
        if (enableReceiptMode) {
            mHeaderQuantityTextVisibility.setValue(View.VISIBLE);
            mQuantityViewVisibility.setValue(View.GONE);
        } else {
            mHeaderQuantityTextVisibility.setValue(View.GONE);
            mQuantityViewVisibility.setValue(View.VISIBLE);
        }
    }

    public void showDivider(boolean showDivider) {
        if (showDivider) {
            mDividerViewVisibility.setValue(View.VISIBLE);
        } else {
            mDividerViewVisibility.setValue(View.GONE);
        }
    }

    /*
      Data Bindings
     */
    public LiveData<String> getThumbnailImage() {
        return mThumbnailImage;
    }

    /**
     * Like the other getters, this returns the mutable field typed as LiveData, so binding code
     * can observe the value but not set it.
     */
    public LiveData<String> getItemNameText() {
        return mItemNameText;
    }

    public LiveData<String> getItemOptionsText() {
        return mItemOptionsText;
    }

    public LiveData<String> getItemPriceText() {
        return mItemPriceText;
    }

    public LiveData<Integer> getItemPriceVisibility() {
        return mItemPriceVisibility;
    }

    public LiveData<String> getItemPointsPriceText() {
        return mItemPointsPriceText;
    }

    public LiveData<String> getQuantityText() {
        return mQuantityText;
    }

    public LiveData<Integer> getQuantityDecreaseIconTint() {
        return mQuantityDecreaseIconTint;
    }

    public LiveData<Integer> getQuantityIncreaseIconTint() {
        return mQuantityIncreaseIconTint;
    }

    public LiveData<Integer> getThumbnailImageVisibility() {
        return mThumbnailImageVisibility;
    }

    public LiveData<Integer> getItemOptionsTextVisibility() {
        return mItemOptionsTextVisibility;
    }

    public LiveData<Integer> getDividerViewVisibility() {
        return mDividerViewVisibility;
    }

    public LiveData<Integer> getItemPointsPriceVisibility() {
        return mItemPointsPriceVisibility;
    }

    public LiveData<Integer> getPriceCashContainerVisibility() {
        return mPriceCashContainerVisibility;
    }

    public LiveData<Integer> getHeaderQuantityTextVisibility() {
        return mHeaderQuantityTextVisibility;
    }

    /**
     * Returns the value that setReceiptModeEnabled sets for the adjustable quantity view.
     */
    public LiveData<Integer> getQuantityOptionsViewVisibility() {
        return mQuantityViewVisibility;
    }

    /*
        Click Events
     */
    public void increaseQuantity() {
        // Repeats the enabled test from setData, so tapping a button tinted as disabled does
        // nothing. The item is changed in place, then setData refreshes the bound values before
        // the listener is told.
        StoreItem storeItem = mData.getValue();
        if (storeItem != null && !storeItem.isAuction() &&
                ((storeItem.isAlwaysAvailable != null && storeItem.isAlwaysAvailable) ||
                        (storeItem.quantity != null && storeItem.selectedQuantity < storeItem.quantity))) {
            storeItem.selectedQuantity = storeItem.selectedQuantity + 1;
            setData(storeItem);
            if (mListener != null) {
                mListener.onQuantityChanged(storeItem);
            }
        }
    }

    public void decreaseQuantity() {
        StoreItem storeItem = mData.getValue();
        // Never goes below 1 and never changes auction items. At 2, one tap gives 1, and setData
        // then tints the decrease button as disabled.
        if (storeItem != null && !storeItem.isAuction() && storeItem.selectedQuantity > 1) {
            storeItem.selectedQuantity = storeItem.selectedQuantity - 1;
            setData(storeItem);
            if (mListener != null) {
                mListener.onQuantityChanged(storeItem);
            }
        }
    }

    public void setListener(CartItemView.CartItemViewCallbacks listener) {
        mListener = listener;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Lets the ViewModel format resource strings with arguments without holding a Context.
     */
    public interface Callback {
        String getString(int stringRes, Object... args);
    }
}
