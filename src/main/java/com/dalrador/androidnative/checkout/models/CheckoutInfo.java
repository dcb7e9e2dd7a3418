package com.dalrador.androidnative.checkout.models;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.StoreItem;

import java.util.ArrayList;

/**
 * An object holding that current checkout's shipping and payment information
 */

public class CheckoutInfo {

    private static final String TAG = "CheckoutInfo";
    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static CheckoutInfo mInstance;
    /**
     * Becomes null after a membership change until emptyCart assigns a new list, so every reader
     * checks for null.
     */
    public ArrayList<StoreItem> storeItems = new ArrayList<>();
    public ShippingInformation shippingInfo;
    public PaymentInformation paymentInfo;

    private CheckoutInfo() {
        storeItems = new ArrayList<>();
    }

    /**
     * Get an instance of the {@link #CheckoutInfo()} object
     *
     * @return
     *      an instance of {@link #CheckoutInfo()}
     */
    public static CheckoutInfo getInstance() {
        if (mInstance == null) {
            mInstance = new CheckoutInfo();
            // Registered only once, when the instance is first created. On a membership change,
            // payment, shipping and cart are all reset, and storeItems becomes null rather than
            // empty.
            Dalrador.addMembershipChangedListener(new Dalrador.MembershipChangedListener() {
                @Override
                public void onMembershipChanged() {
                    if(mInstance != null) {
                        mInstance.paymentInfo = null;
                        mInstance.storeItems = null;
                        mInstance.shippingInfo = null;
                    }
                }
            });
        }
        return mInstance;
    }

    /**
     * Checks if the current cart contains any items that can be purchased with cash
     *
     * @return
     *      a {@link boolean} that indicates whether or not the current checkout cart contains any
     *      items that can be purchased with cash.
     */
    public boolean hasCashItems() {
        if (storeItems == null) {
            return false;
        }
        for (StoreItem item : storeItems) {
            if (item != null && item.isPurchasableByCash()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the current cart contains any items that can be purchased with Dalrador points
     *
     * @return
     *      a {@link boolean} that indicates whether or not the current checkout cart contains any
     *      items that can be purchased with Dalrador points.
     */
    public boolean hasPointsItems() {
        if (storeItems == null) {
            return false;
        }
        for (StoreItem item : storeItems) {
            if (item != null && item.isPurchasableByPoints()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the current cart
     */
    public void emptyCart() {
        // Replaces the list instead of clearing it, which also makes it non-null again after a
        // membership reset.
        storeItems = new ArrayList<>();
        // Receivers must register for this exact action with LocalBroadcastManager to hear that
        // the cart was emptied.
        Intent intent = new Intent("com.dalrador.checkout.cart.emptied");
        LocalBroadcastManager.getInstance(Dalrador.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Checks if the cart contains any items that are shippable.
     *
     * @return
     *      a {@link boolean} that indicates whether or not the current checkout cart contains any
     *      items that are shippable.
     */
    public boolean hasShippableItems() {
        // isShippable is a Boolean; a null value counts as not shippable.
        if (storeItems == null || storeItems.size() == 0) {
            return false;
        }
        for (StoreItem item : storeItems) {
            if (item != null && item.isShippable != null && item.isShippable) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the cart contains any items that are taxable.
     *
     * @return
     *      a {@link boolean} that indicates whether or not the current checkout cart contains any
     *      items that are taxable.
     */
    public boolean hasTaxableItems() {
        if (storeItems == null) {
            return false;
        }
        for (StoreItem item : storeItems) {
            if (item != null && item.tax != null && !item.tax.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates the sum of all taxes for a given cart
     *
     * @return
     *      a {@link float} containing the total amount of tax that will be added
     */
    public float calculateTax() {
        float tax = 0;
        if (storeItems == null) {
            return 0;
        }
        for (StoreItem item : storeItems) {
            if (item != null && item.tax != null && !item.tax.isEmpty()) {
                // Tax is per unit: "1.50" with quantity 3 adds 4.5. A non-numeric string throws
                // NumberFormatException.
                tax += Float.parseFloat(item.tax) * item.selectedQuantity;
            }
        }
        return tax;
    }

    /**
     * Calculates the sum of all shipping for a given cart
     *
     * @return
     *      a {@link float} containing the total amount of shipping that will be added
     */
    public float calculateShipping() {
        float shipping = 0;
        if (storeItems == null) {
            return 0;
        }
        for (StoreItem item : storeItems) {
            if (item != null && item.isShippable != null && item.isShippable &&
                    item.shippingPrice != null && !item.shippingPrice.isEmpty()) {
                // Only shippable items add shipping, per unit: "2.00" with quantity 2 adds 4.0.
                shipping += Float.parseFloat(item.shippingPrice) * item.selectedQuantity;
            }
        }
        return shipping;
    }

    /**
     * Calculates the sum of all items that can be purchased with cash
     * @return
     *      a {@link float} containing the cash subtotal of the cart
     */
    public float calculateCashPrice() {
        float subtotal = 0;
        if (storeItems == null) {
            return 0;
        }
        for (StoreItem item : storeItems) {
            if (item != null) {
                // An auction item adds its bidCash once and ignores price and quantity. Other
                // items add price times quantity, for example "10" × 2 = 20.
                if (item.isAuction()) {
                    subtotal += item.bidCash;
                } else if (item.price != null && !item.price.isEmpty()) {
                    subtotal += Float.parseFloat(item.price) * item.selectedQuantity;
                }
            }
        }
        return subtotal;
    }

}
