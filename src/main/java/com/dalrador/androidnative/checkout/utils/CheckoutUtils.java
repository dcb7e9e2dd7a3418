/*
 * Static helpers for the checkout flow. They check cart items (shipping needed, single points
 * purchase, auction), card expiry, the current points balance and auction bid status, and they
 * load the saved default shipping and payment details into the shared CheckoutInfo.
 * prepareForCheckout starts a background task that reads a first-time flag from the default
 * SharedPreferences and clears it. Back on the main thread, the task uses CheckoutInfo's store
 * items to pick the next step: shipping, payment or review for a first checkout, and otherwise a
 * local broadcast or the review screen. CheckoutInfo must already hold the cart items when the
 * task finishes.
 */
package com.dalrador.androidnative.checkout.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.checkout.activities.PaymentInformationActivity;
import com.dalrador.androidnative.checkout.activities.ReviewOrderActivity;
import com.dalrador.androidnative.checkout.activities.ShippingInformationActivity;
import com.dalrador.androidnative.checkout.models.BillingDefaultResponse;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Headers;

public class CheckoutUtils {
    /**
     * Stored as an int. A missing value or 1 means the first checkout has not happened yet, and 0
     * is written after the first check.
     */
    private static final String KEY_FIRST_TIME_CHECKOUT_USER = "first_time_checkout_user";

    private CheckoutUtils() {
        // Throwing here also stops reflective construction, which a private constructor alone
        // would allow.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Returns at once. Navigation happens later in the task's onPostExecute, and if the context
     * has been collected by then, no screen is started.
     */
    public static void prepareForCheckout(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        CheckFirstTimeCheckoutTask asyncTask = new CheckFirstTimeCheckoutTask(context, sharedPrefs);
        asyncTask.execute();
    }

    /**
     * Returns true at the first item whose isShippable is true. Null or empty lists, null items
     * and null flags all count as not shippable. For example, with [digital, physical] the loop
     * stops at the second item and returns true.
     */
    public static boolean isShippingRequired(ArrayList<StoreItem> storeItems) {
        boolean isShippingRequired = false;
        if (storeItems != null && storeItems.size() > 0) {
            for (StoreItem storeItem : storeItems) {
                if (storeItem != null && storeItem.isShippable != null && storeItem.isShippable) {
                    isShippingRequired = true;
                    break;
                }
            }
        }
        return isShippingRequired;
    }

    public static boolean isCardExpired(BillingCard billingCard) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        return billingCard.expYear < currentYear ||
                (billingCard.expYear.intValue() == currentYear && billingCard.expMonth < currentMonth);
    }

    /**
     * True only for a cart of exactly one item that can be bought with points and is not an
     * auction.
     */
    public static boolean isOnlySinglePointsPurchase(ArrayList<StoreItem> storeItems) {
        return storeItems != null && storeItems.size() == 1 &&
                storeItems.get(0).isPurchasableByPoints() && !storeItems.get(0).isAuction();
    }

    public static void lookupDefaultInformation() {
        lookupDefaultInformation(null);
    }

    /**
     * Fetches the default billing data and copies its shipping and payment parts into the shared
     * CheckoutInfo. The optional callback receives the response body on success, or is told of a
     * failure before the error is reported. The no-argument form passes null, so only CheckoutInfo
     * is updated.
     */
    public static void lookupDefaultInformation(final CheckoutUtilsDefaultInfoCallback defaultCallback) {
        CheckoutRepository repo = CheckoutRepository.getInstance();
        repo.getBillingDefault(new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int i, Headers headers, String response) {
                BillingDefaultResponse data = Dalrador.mGson.fromJson(response, BillingDefaultResponse.class);
                CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
                // Null parts are skipped, so a partial response does not clear details already
                // held in CheckoutInfo.
                if (data.shippingInformation != null) {
                    checkoutInfo.shippingInfo = data.shippingInformation;
                }
                if (data.paymentInformation != null) {
                    checkoutInfo.paymentInfo = data.paymentInformation;
                }
                if (defaultCallback != null) {
                    defaultCallback.onSuccess(response);
                }
            }

            @Override
            protected void onFailure(int i, Headers headers, String response) {
                if (defaultCallback != null) {
                    defaultCallback.onFailure();
                }
                HashMap<String, String> additionalData = new HashMap<>();
                // The server body is attached under server_error so the report carries what the
                // backend returned.
                additionalData.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the Default Billing information."), additionalData);
            }

            @Override
            protected void onFailureCompletion() {
                if (defaultCallback != null) {
                    defaultCallback.onFailureCompletion();
                }
            }
        });
    }

    /**
     * Returns null rather than zero when there is no membership or no membership record, so
     * callers can tell an unknown balance from an empty one.
     */
    public static Integer getCurrentPoints() {
        DalradorMembership membershipInfo = Dalrador.getMembership();
        if (membershipInfo != null && membershipInfo.membership != null) {
            return membershipInfo.membership.pointsBalance;
        }
        return null;
    }

    /**
     * Looks only at the first item. A null CheckoutInfo, null or empty list, or null first item
     * gives false.
     */
    public static boolean isFirstItemPurchasableWithPoints(CheckoutInfo checkoutInfo) {
        return checkoutInfo != null && checkoutInfo.storeItems != null &&
                checkoutInfo.storeItems.size() > 0 && checkoutInfo.storeItems.get(0) != null &&
                checkoutInfo.storeItems.get(0).isPurchasableByPoints();
    }

    /**
     * Uses the same first-item rule as isFirstItemPurchasableWithPoints, testing for an auction
     * instead.
     */
    public static boolean isAuctionBid(CheckoutInfo checkoutInfo) {
        return checkoutInfo != null && checkoutInfo.storeItems != null && checkoutInfo.storeItems.size() > 0 &&
                checkoutInfo.storeItems.get(0) != null && checkoutInfo.storeItems.get(0).isAuction();
    }

    /**
     * Checks in this order: canceled, then ended, then active. An ended auction is WON only if the
     * winner's id equals the current membership id, and otherwise LOST, including when the winner
     * is null. A missing bidInfo or auction also gives CANCELED.
     */
    public static BidStatus getAuctionBidStatus(BidInformation bidInfo) {
        if (bidInfo != null && bidInfo.auction != null) {
            if (bidInfo.auction.isCanceled != null && bidInfo.auction.isCanceled) {
                return BidStatus.CANCELED;
            } else if (bidInfo.auction.hasAuctionEnded != null && bidInfo.auction.hasAuctionEnded) {
                if (bidInfo.auction.winner != null && bidInfo.auction.winner.id == Dalrador.getMembershipId()) {
                    return BidStatus.WON;
                } else {
                    return BidStatus.LOST;
                }
            } else {
                return BidStatus.ACTIVE;
            }
        }
        return BidStatus.CANCELED;
    }

    /**
     * Reads and writes the preference off the main thread and keeps the value it read in
     * mFirstTimeCheckoutUser for onPostExecute, which runs on the main thread.
     */
    private static class CheckFirstTimeCheckoutTask extends AsyncTask<Void, Integer, Long> {
        private int mFirstTimeCheckoutUser = 0;

        private SharedPreferences mSharedPrefs;
        /**
         * Held weakly so that a pending task does not keep the caller's context from being
         * collected.
         */
        private WeakReference<Context> mContext;

        private CheckFirstTimeCheckoutTask(Context context, SharedPreferences sharedPrefs) {
            mSharedPrefs = sharedPrefs;
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // Defaults to 1 when the key was never written, so a fresh install counts as a first
            // checkout. The flag is then set to 0, so only this one run takes the first-time path.
            mFirstTimeCheckoutUser = mSharedPrefs.getInt(KEY_FIRST_TIME_CHECKOUT_USER, 1);
            if (mFirstTimeCheckoutUser == 1) {
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putInt(KEY_FIRST_TIME_CHECKOUT_USER, 0);
                editor.apply();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Long aLong) {
            // On a first checkout the user enters details before review. The shipping screen opens
            // if any item ships. Otherwise a points item goes straight to review, and anything
            // else goes to the payment screen.
            if (mFirstTimeCheckoutUser == 1) {
                if (mContext.get() != null) {
                    CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
                    if (isShippingRequired(checkoutInfo.storeItems)) {
                        Intent intent = ShippingInformationActivity.newIntent(mContext.get(), true);
                        mContext.get().startActivity(intent);
                    } else {
                        // Only the first item decides between the review screen and the payment
                        // screen.
                        StoreItem storeItem = checkoutInfo.storeItems.get(0);
                        if (storeItem != null && storeItem.isPurchasableByPoints()) {
                            Intent intent = ReviewOrderActivity.newIntent(mContext.get());
                            mContext.get().startActivity(intent);
                            return;
                        }

                        Intent intent = PaymentInformationActivity.newIntent(mContext.get(), true);
                        mContext.get().startActivity(intent);
                    }
                }
            } else if (isOnlySinglePointsPurchase(CheckoutInfo.getInstance().storeItems)) {
                // For a returning user with a single points item, no screen is started here. Only
                // receivers registered with LocalBroadcastManager for this action see the
                // broadcast.
                Intent intent = new Intent("com.dalrador.checkout.buy.now.available");
                Context context = mContext.get();
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } else {
                // Returning users with any other cart go straight to order review.
                if (mContext.get() != null) {
                    Intent intent = ReviewOrderActivity.newIntent(mContext.get());
                    mContext.get().startActivity(intent);
                }
            }
        }
    }

    /**
     * Receives the outcome of lookupDefaultInformation. onSuccess gets the response body as a
     * string.
     */
    public interface CheckoutUtilsDefaultInfoCallback {
        void onSuccess(String response);

        void onFailure();

        void onFailureCompletion();
    }

    /**
     * The result of getAuctionBidStatus.
     */
    public enum BidStatus {
        ACTIVE,
        CANCELED,
        WON,
        LOST
    }
}
