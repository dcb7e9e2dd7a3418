/*
 * Drives the order-review screen: it turns the cart, address and payment held in the shared
 * CheckoutInfo into LiveData values (strings, resource ids and View visibility constants) that the
 * view observes, and sends the order or bid through the repository. The usual flow is init, then
 * setStoreItems, which picks a points or cash layout from the first cart item and, for points,
 * starts a balance request whose reply redraws the points figures. setShippingInfo, setPaymentInfo
 * or lookupSavedCheckoutInfo then fill the address and payment sections, and setShippingInfo,
 * setPaymentInfo on cash carts and the points display each re-decide whether the submit slider
 * shows. validateDataAndPlaceOrder shows the overlay loader, checks the sections the order type
 * needs and calls one of three request builders, whose handlers pass the server reply to the view
 * callback.
 */
package com.dalrador.androidnative.checkout.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.PaymentInformation;
import com.dalrador.androidnative.checkout.models.ShippingInformation;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.responses.DalradorMembershipResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;

public class ReviewOrderActivityViewModel extends ViewModel {
    /**
     * Used as a prefix in the messages of errors reported from the balance request.
     */
    private static final String TAG = ReviewOrderActivityViewModel.class.getSimpleName();
    /**
     * Set only by the first init call; every network request in this class goes through it, so
     * init must run before any of them.
     */
    private CheckoutRepository mRepo;
    /**
     * Replaced on every init call and may be null; every use in this class checks for null first
     * and skips the update when it is missing.
     */
    private ReviewOrderActivityViewCallback mViewCallback;
    /**
     * Holds the CheckoutInfo instance taken when the ViewModel is built; setStoreItems,
     * setPaymentInfo and setShippingInfo write into it, and getRequestParams reads it to build the
     * body of every request.
     */
    private CheckoutInfo mData = CheckoutInfo.getInstance();

    /**
     * The address texts below are written only by setShippingInfo.
     */
    private MutableLiveData<String> mShippingNameText = new MutableLiveData<>();

    private MutableLiveData<String> mShippingStreetText = new MutableLiveData<>();

    private MutableLiveData<String> mShippingStreet2Text = new MutableLiveData<>();

    private MutableLiveData<String> mShippingCityStateZipText = new MutableLiveData<>();

    private MutableLiveData<String> mPaymentInfoTypeText = new MutableLiveData<>();

    private MutableLiveData<String> mPaymentInfoDetailText = new MutableLiveData<>();

    /**
     * Holds a color resource id: red_500 when setPaymentInfo receives null, green_500 when the
     * saved-info lookup finds no card for a cash cart.
     */
    private MutableLiveData<Integer> mPaymentInfoAddPaymentTextColor = new MutableLiveData<>();

    /**
     * Price strings are written by displayCashPriceData using the US currency format.
     */
    private MutableLiveData<String> mSubtotalPriceText = new MutableLiveData<>();

    private MutableLiveData<String> mShippingPriceText = new MutableLiveData<>();

    private MutableLiveData<String> mTaxPriceText = new MutableLiveData<>();

    private MutableLiveData<String> mTotalPriceText = new MutableLiveData<>();

    /**
     * Points texts are produced by the view callback's formatPoints, so while no callback is set
     * they keep whatever value they last had.
     */
    private MutableLiveData<String> mPointsCurrentBalanceText = new MutableLiveData<>();
    /**
     * Carries the number of cart items rather than a string or resource id; displayPointsValues
     * posts it.
     */
    private MutableLiveData<Integer> mPointSubtotalLabelText = new MutableLiveData<>();
    private MutableLiveData<String> mPointSubtotalText = new MutableLiveData<>();
    private MutableLiveData<String> mPointPointsAfterPurchaseText = new MutableLiveData<>();
    /**
     * Color resource ids: red_700 when the balance would go below zero after purchase, black_800
     * otherwise.
     */
    private MutableLiveData<Integer> mPointPointsAfterPurchaseTextColor = new MutableLiveData<>();
    private MutableLiveData<Integer> mPointPointsAfterPurchaseLabelColor = new MutableLiveData<>();

    /**
     * Every visibility field holds View.VISIBLE or View.GONE and starts with no value until a
     * method sets it.
     */
    private MutableLiveData<Integer> mShippingAddressContainerVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mShippingPriceContainerVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mShippingAddressChangeContainerVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mShippingAddressAddContainerVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mShippingStreet2Visibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mPaymentInfoChangeContainerVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mPaymentInfoAddContainerVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mPaymentInfoLabelContainerVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mOverlayLoaderVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mTaxVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mCurrencyLinearLayoutVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mPointsLinearLayoutVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mPointsBalanceLinearLayoutVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mPointsNegativeWarningLinearLayoutVisibility = new MutableLiveData<>();

    /**
     * Background drawable resource ids, switched between the normal and the error section drawable
     * by the setters and by validateDataAndPlaceOrder.
     */
    private MutableLiveData<Integer> mShippingContainerBackground = new MutableLiveData<>();

    private MutableLiveData<Integer> mPaymentContainerBackground = new MutableLiveData<>();

    private MutableLiveData<Integer> mPaymentContainerVisibility = new MutableLiveData<>();

    /**
     * String resource id for the slider label, chosen by setStoreItems from whether the checkout
     * is an auction bid.
     */
    private MutableLiveData<Integer> mSubmitSliderText = new MutableLiveData<>();

    private MutableLiveData<Integer> mSubmitSliderVisibility = new MutableLiveData<>();

    /**
     * Points balance from the membership request. It stays null until updateUserPoints first
     * succeeds, and the points code treats null as not yet loaded and skips every balance
     * calculation.
     */
    private MutableLiveData<Integer> mUserCurrentPoints = new MutableLiveData<>();

    private final int CYCLES_WITHOUT_POINTS = 8;
    private int mCyclesWithoutPointsLeft = CYCLES_WITHOUT_POINTS;

    public ReviewOrderActivityViewModel() {
        super();
    }

    /**
     * Runs once per ViewModel instance. Later calls only replace the callback. The repository must
     * be non-null before setStoreItems loads a points cart, because updateUserPoints calls it.
     */
    public void init(CheckoutRepository repository, ReviewOrderActivityViewCallback callback) {
        mViewCallback = callback;
        if (mRepo != null) {
            return;
        }
        mRepo = repository;
        mViewCallback = callback;

        MediatorLiveData mediatorLiveData = new MediatorLiveData();
        mediatorLiveData.addSource(mUserCurrentPoints, new Observer() {
            @Override
            public void onChanged(Object value) {
                if (mViewCallback != null) {
                    mPointsCurrentBalanceText.setValue(mViewCallback.formatPoints(String.valueOf(mUserCurrentPoints.getValue())));
                }
            }
        });
    }

    /**
     * Stores the cart in the shared CheckoutInfo and sets up the layout from it. A null list
     * changes nothing; an empty list is stored but leaves every shown value as it was. Only the
     * first item decides between points and cash, and when it is null, or is neither points- nor
     * cash-purchasable, neither price layout is set.
     */
    public void setStoreItems(ArrayList<StoreItem> storeItems) {
        if (storeItems != null) {
            mData.storeItems = storeItems;
            if (storeItems.size() > 0) {
                // The points check comes first, so an item purchasable both ways is shown as a
                // points item.
                boolean isPointsProduct = (storeItems.get(0) != null && storeItems.get(0).isPurchasableByPoints());
                if (isPointsProduct) {
                    // The balance request is asynchronous, so the display call right after it
                    // normally runs without a balance (unless one from an earlier request is held)
                    // and only sets layout visibility and the item count; the reply reruns
                    // displayPointsValues with the balance.
                    updateUserPoints();
                    displayPointsValues(storeItems);
                } else {
                    if (storeItems.get(0) != null && storeItems.get(0).isPurchasableByCash()) {
                        this.displayCurrencyPrices(storeItems);
                    }
                }

                // A cart that needs shipping shows both the address section and the shipping price
                // row; any other cart hides both.
                if (CheckoutUtils.isShippingRequired(mData.storeItems)) {
                    mShippingAddressContainerVisibility.setValue(View.VISIBLE);
                    mShippingPriceContainerVisibility.setValue(View.VISIBLE);
                } else {
                    mShippingAddressContainerVisibility.setValue(View.GONE);
                    mShippingPriceContainerVisibility.setValue(View.GONE);
                }

                // Auction bids get the bid action label; every other checkout gets the
                // swipe-to-place-order label.
                if (CheckoutUtils.isAuctionBid(CheckoutInfo.getInstance())) {
                    mSubmitSliderText.setValue(R.string.store__auction__submit_bid_action_text);
                } else {
                    mSubmitSliderText.setValue(R.string.store__listing_swipe_to_place_order);
                }
            }
        }
    }

    /**
     * Switches to the cash layout and works out the amounts shown. The subtotal comes from the
     * shared checkout data, and shipping is added to the total only when the cart has shippable
     * items. Example: a cash price of 19.99 with 5.00 shipping gives a shipping text of 5.00 and a
     * total of 24.99; with no shippable items the total stays 19.99 and shipping stays 0.
     */
    private void displayCurrencyPrices(ArrayList<StoreItem> storeItems) {
            mCurrencyLinearLayoutVisibility.setValue(View.VISIBLE);
            mPointsLinearLayoutVisibility.setValue(View.GONE);
            mPointsBalanceLinearLayoutVisibility.setValue(View.GONE);
            mPointsNegativeWarningLinearLayoutVisibility.setValue(View.GONE);

            float priceFloat = mData.calculateCashPrice();
            float taxPriceFloat = 0;
            float shippingPriceFloat = 0;
            float totalPriceFloat = priceFloat;

            if (mData.hasTaxableItems()) {

            }

            if (mData.hasShippableItems()) {
                shippingPriceFloat = mData.calculateShipping();
                totalPriceFloat += shippingPriceFloat;
            }

            // Prices are always formatted as US currency whatever the device locale, so a total of
            // 24.99 shows as $24.99.
            Locale locale = Locale.US;
            displayCashPriceData(priceFloat, shippingPriceFloat, taxPriceFloat, totalPriceFloat, locale);
        }

    /**
     * Formats each amount with the currency instance for the given locale, which rounds to that
     * currency's fraction digits, two for US dollars.
     */
    private void displayCashPriceData(float priceFloat, float shippingPriceFloat, float taxPriceFloat, float totalPriceFloat, Locale locale) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        mSubtotalPriceText.setValue(formatter.format(priceFloat));
        mShippingPriceText.setValue(formatter.format(shippingPriceFloat));
        mTotalPriceText.setValue(formatter.format(totalPriceFloat));
    }

    /**
     * Applies a chosen payment method to the shared checkout data and the payment section. It
     * reads the singleton again rather than mData. A cart with any points item, or with no cash
     * item, hides all four payment containers, leaves the stored payment untouched and does not
     * re-run the slider check.
     */
    public void setPaymentInfo(PaymentInformation newPaymentInfo) {
        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
        boolean isPointsItem = false;
        if (checkoutInfo != null) {
            isPointsItem = checkoutInfo.hasPointsItems();
        }
        // Example: a cash-only cart passes this test and reaches the else branch; a mixed cart
        // holding one points item, or a points-only cart, takes the hiding branch.
        if (!(checkoutInfo != null && checkoutInfo.hasCashItems() && !isPointsItem)) {
            mPaymentInfoChangeContainerVisibility.setValue(View.GONE);
            mPaymentInfoAddContainerVisibility.setValue(View.GONE);
            mPaymentInfoLabelContainerVisibility.setValue(View.GONE);
            mPaymentContainerVisibility.setValue(View.GONE);
        } else {
            // Null clears the stored payment and marks the section as an error with a red
            // add-payment prompt; the slider check that follows then hides the slider because a
            // cash cart has no payment.
            if (newPaymentInfo == null) {
                mData.paymentInfo = null;
                mPaymentContainerBackground.setValue(R.drawable.review_order_section_error_background_drawable);
                mPaymentInfoAddContainerVisibility.setValue(View.VISIBLE);
                mPaymentInfoAddPaymentTextColor.setValue(R.color.red_500);
                mPaymentInfoLabelContainerVisibility.setValue(View.GONE);
                mPaymentInfoChangeContainerVisibility.setValue(View.GONE);
            } else {
                mData.paymentInfo = newPaymentInfo;
                // type must be non-null here. Wallet types are matched case-insensitively and get
                // no card header or detail text; for them the label container is hidden. Without
                // a view callback the card labels are not updated either.
                if (!(newPaymentInfo.type.toLowerCase().equals("google_pay") || newPaymentInfo.type.toLowerCase().equals("apple_pay")) && mViewCallback != null) {
                    mPaymentInfoTypeText.setValue(mViewCallback.getCreditCardHeaderText());
                    mPaymentInfoDetailText.setValue(mViewCallback.formatCreditCardDetailText(newPaymentInfo.type, newPaymentInfo.last4));
                    mPaymentInfoLabelContainerVisibility.setValue(View.VISIBLE);
                } else if (newPaymentInfo.type.toLowerCase().equals("google_pay") || newPaymentInfo.type.toLowerCase().equals("apple_pay")) {
                    mPaymentInfoLabelContainerVisibility.setValue(View.GONE);
                }
                // Any non-null method, card or wallet, restores the normal background and switches
                // the section from the add prompt to the change control.
                mPaymentContainerBackground.setValue(R.drawable.review_order_section_background_drawable);
                mPaymentInfoChangeContainerVisibility.setValue(View.VISIBLE);
                mPaymentInfoAddContainerVisibility.setValue(View.GONE);
            }

            // Runs after both the null and the non-null case, so clearing the payment hides the
            // slider at once and choosing one can show it again.
            determineSliderButtonVisibility();
        }
    }

    /**
     * Switches to the points layout and, once a balance is known, shows the cost, the current
     * balance and what would remain after purchase. Called by setStoreItems and again from the
     * balance reply in updateUserPoints, so it must be safe to repeat with the same cart.
     */
    private void displayPointsValues(ArrayList<StoreItem> storeItems) {
        mCurrencyLinearLayoutVisibility.setValue(View.GONE);
        mPointsLinearLayoutVisibility.setValue(View.VISIBLE);
        mPointsBalanceLinearLayoutVisibility.setValue(View.VISIBLE);

        // The address section follows the shipping rule, but a points cart never shows a shipping
        // price row.
        if (CheckoutUtils.isShippingRequired(mData.storeItems)) {
            mShippingAddressContainerVisibility.setValue(View.VISIBLE);
        } else {
            mShippingAddressContainerVisibility.setValue(View.GONE);
        }
        mShippingPriceContainerVisibility.setValue(View.GONE);

        mPointSubtotalLabelText.postValue(storeItems.size());
        long totalPointsCost = 0;
        // An auction item counts its bid in points and any other item its unit points price times
        // its chosen quantity. Example: a 250-point item with quantity 2 plus an auction bid of
        // 300 gives a total cost of 800.
        for (StoreItem item: storeItems) {
            totalPointsCost += item.isAuction() ? (long) item.bidPoints : item.pricePoints * item.selectedQuantity;
        }
        if (mUserCurrentPoints != null && mUserCurrentPoints.getValue() != null) {
            long spareChange = mUserCurrentPoints.getValue() - totalPointsCost;

            // Without a callback the cost, remainder and balance texts keep their old values,
            // while the colors and warning below are still updated.
            if (mViewCallback != null) {
                mPointSubtotalText.setValue(mViewCallback.formatPoints(String.valueOf(totalPointsCost)));
                mPointPointsAfterPurchaseText.setValue(mViewCallback.formatPoints(String.valueOf(spareChange)));

                String currentBalanceText = mViewCallback.formatPoints(String.valueOf(mUserCurrentPoints.getValue()));
                mPointsCurrentBalanceText.setValue(currentBalanceText);
            }

            // Example: a balance of 700 against a cost of 800 leaves -100, which turns the
            // remainder label and value red and shows the warning; a balance of 800 or more keeps
            // them black and hides it.
            if (spareChange < 0) {
                mPointPointsAfterPurchaseLabelColor.setValue(R.color.red_700);
                mPointPointsAfterPurchaseTextColor.setValue(R.color.red_700);
                mPointsNegativeWarningLinearLayoutVisibility.setValue(View.VISIBLE);
            } else {
                mPointPointsAfterPurchaseLabelColor.setValue(R.color.black_800);
                mPointPointsAfterPurchaseTextColor.setValue(R.color.black_800);
                mPointsNegativeWarningLinearLayoutVisibility.setValue(View.GONE);
            }
        }

        // Runs even when no balance is loaded yet, so the shipping check there can still hide the
        // slider for a cart without an address.
        determineSliderButtonVisibility();
    }

    /**
     * Hides the slider while a shippable cart lacks shipping info or a cash cart lacks payment
     * info. mData is the CheckoutInfo singleton, so the getInstance() reads see the same object.
     * For a points cart with no balance loaded yet, the slider keeps its previous visibility.
     */
    private void determineSliderButtonVisibility() {
        // Dont show button if the necessary information isn't filled out or selected.
        if (mData != null && mData.storeItems != null) {
            // The early returns make a missing address or payment hide the slider before any
            // points comparison is made.
            if (mData.hasShippableItems() && CheckoutInfo.getInstance().shippingInfo == null) {
                mSubmitSliderVisibility.setValue(View.GONE);
                return;
            } else if (mData.hasCashItems() && CheckoutInfo.getInstance().paymentInfo == null) {
                mSubmitSliderVisibility.setValue(View.GONE);
                return;
            }
            // Same cost sum as displayPointsValues; the two must stay in step so the
            // negative-balance warning and the hidden slider agree.
            long totalPointsCost = 0;
            for (StoreItem item: mData.storeItems) {
                totalPointsCost += item.isAuction() ? (long) item.bidPoints : item.pricePoints * item.selectedQuantity;
            }

            // A cart with no points item shows the slider as soon as the checks above pass.
            if (!mData.hasPointsItems()) {
                mSubmitSliderVisibility.setValue(View.VISIBLE);
            } else if (mUserCurrentPoints != null && mUserCurrentPoints.getValue() != null) {
                long spareChange = mUserCurrentPoints.getValue() - totalPointsCost;
                // A remainder of exactly zero still shows the slider; only a cost above the
                // balance hides it.
                if (spareChange < 0) {
                    mSubmitSliderVisibility.setValue(View.GONE);
                } else {
                    mSubmitSliderVisibility.setValue(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Stores a chosen address and fills the address section. A null address changes no stored or
     * shown value but still re-runs the slider check, which hides the slider if the cart needs
     * shipping and no address was stored before.
     */
    public void setShippingInfo(ShippingInformation newShippingInfo) {
        if (newShippingInfo != null) {
            mData.shippingInfo = newShippingInfo;
            mShippingNameText.setValue(newShippingInfo.fullName);
            mShippingStreetText.setValue(newShippingInfo.addressLine1);
            // A null or empty second line hides its row; mShippingStreet2Text keeps its earlier
            // text but is not shown.
            if (newShippingInfo.addressLine2 != null && !newShippingInfo.addressLine2.isEmpty()) {
                mShippingStreet2Text.setValue(newShippingInfo.addressLine2);
                mShippingStreet2Visibility.setValue(View.VISIBLE);
            } else {
                mShippingStreet2Visibility.setValue(View.GONE);
            }

            // The city, state and zip line depends on the view's formatting, so without a callback
            // it keeps its previous text.
            if (mViewCallback != null) {
                mShippingCityStateZipText.setValue(mViewCallback.formatCityStateZip(newShippingInfo.city, newShippingInfo.state, newShippingInfo.zip));
            }
            // Setting any address clears an error background left by validateDataAndPlaceOrder and
            // swaps the add prompt for the change control.
            mShippingContainerBackground.setValue(R.drawable.review_order_section_background_drawable);
            mShippingAddressChangeContainerVisibility.setValue(View.VISIBLE);
            mShippingAddressAddContainerVisibility.setValue(View.GONE);
        }

        determineSliderButtonVisibility();
    }

    /**
     * Checks the sections the order type needs, gives each checked section a normal or error
     * background, and starts the request. The loader is shown first and is hidden here only when a
     * check fails; once a request starts, only its failure-completion hook hides it, so after
     * success it stays shown while the view callback handles the reply.
     */
    public void validateDataAndPlaceOrder() {
        mOverlayLoaderVisibility.setValue(View.VISIBLE);

        // Validate proper information is added to the CheckoutInfo for the current order type.
        if (CheckoutInfo.getInstance().hasCashItems()) {
            if (mData == null) {
                return;
            }

            boolean isCheckoutInfoValid = true;

            // A stored payment whose id is null or empty fails the same way as no payment at all.
            if (mData.paymentInfo == null || mData.paymentInfo.id == null || mData.paymentInfo.id.isEmpty()) {
                mPaymentContainerBackground.setValue(R.drawable.review_order_section_error_background_drawable);
                isCheckoutInfoValid = false;
            } else {
                mPaymentContainerBackground.setValue(R.drawable.review_order_section_background_drawable);
            }

            // Both checks run even after the first one fails, so every incomplete section is
            // marked in one pass.
            if (CheckoutUtils.isShippingRequired(mData.storeItems) && mData.shippingInfo == null) {
                mShippingContainerBackground.setValue(R.drawable.review_order_section_error_background_drawable);
                isCheckoutInfoValid = false;
            } else {
                mShippingContainerBackground.setValue(R.drawable.review_order_section_background_drawable);
            }

            if (isCheckoutInfoValid) {
                if (CheckoutUtils.isAuctionBid(mData)) {
                    createAuctionBid();
                } else {
                    createCashOrder();
                }
            } else {
                mOverlayLoaderVisibility.setValue(View.GONE);
            }
        } else {
            // Carts without cash items only need an address, and only when shipping is required;
            // no payment is checked.
            boolean isOrderReady = true;

            if (CheckoutUtils.isShippingRequired(mData.storeItems) && mData.shippingInfo == null) {
                mShippingContainerBackground.setValue(R.drawable.review_order_section_error_background_drawable);
                isOrderReady = false;
            } else {
                mShippingContainerBackground.setValue(R.drawable.review_order_section_background_drawable);
            }

            if (isOrderReady) {
                // Auction bids go to createAuctionBid from both branches; getRequestParams then
                // picks the points or the cash bid field.
                if (CheckoutUtils.isAuctionBid(mData)) {
                    createAuctionBid();
                } else {
                    createPointsOrder();
                }
            } else {
                mOverlayLoaderVisibility.setValue(View.GONE);
            }
        }
    }

    private void createCashOrder() {
        // Success passes the raw reply to the view; failure logs it, passes it to the view and
        // reports it with the server text attached.
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                if (mViewCallback != null) {
                    mViewCallback.handleCreateOrderSuccess(responseString);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("There was an error creating the order");
                DLog.e(responseString);

                if (mViewCallback != null) {
                    mViewCallback.handleCreateOrderFailure(responseString);
                }
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error create the order"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoaderVisibility.setValue(View.GONE);
            }
        };

        HashMap<String, Object> requestParams = getRequestParams();

        // A cart of exactly one donation item also sends that item's price as custom_amount.
        if (mData.storeItems != null && mData.storeItems.size() == 1 && mData.storeItems.get(0).isDonation()) {
            requestParams.put("custom_amount", mData.storeItems.get(0).price);
        }

        // The order is created for the first cart item's id, or -1 when getStoreItemId finds no
        // first item.
        mRepo.createOrder(getStoreItemId(), requestParams, responseHandler);
    }

    private void createPointsOrder() {
        // Same handling as the cash order: the view gets the raw reply on success or failure, and
        // failures are also logged and reported.
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                if (mViewCallback != null) {
                    mViewCallback.handleCreateOrderSuccess(responseString);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("There was an error creating the order");
                DLog.e(responseString);

                if (mViewCallback != null) {
                    mViewCallback.handleCreateOrderFailure(responseString);
                }

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error create the order"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoaderVisibility.setValue(View.GONE);
            }
        };

        HashMap<String, Object> requestParams = getRequestParams();
        // Removing the card id keeps a previously chosen card out of a points order, and
        // use_points marks the order as paid in points.
        requestParams.remove("stripe_card_id");
        requestParams.put("use_points", true);

        if (mData != null && mData.storeItems != null && mData.storeItems.get(0) != null) {
            // The points order is created for the first cart item's id.
            int itemId = mData.storeItems.get(0).id;
            mRepo.createCommunityPointsStoreOrder(itemId, requestParams, responseHandler);
        }
    }

    private void createAuctionBid() {
        // Bid replies go to the bid handlers of the view rather than the order ones; failures are
        // also logged and reported with the server text.
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                if (mViewCallback != null) {
                    mViewCallback.handlePlaceBidSuccess(responseString);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("There was an error placing the bid");
                DLog.e(responseString);

                if (mViewCallback != null) {
                    mViewCallback.handlePlaceBidFailure(responseString);
                }

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error placing the bid"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoaderVisibility.setValue(View.GONE);
            }
        };

        // The bid amount comes from getRequestParams, as bid_points for a points item or bid for a
        // cash item.
        HashMap<String, Object> requestParams = getRequestParams();

        DLog.i("About to place bid for auction");
        DLog.flattenMap(requestParams);

        if (mData != null && mData.storeItems != null && mData.storeItems.get(0) != null) {
            int itemId = mData.storeItems.get(0).id;
            mRepo.placeBidOnAuction(itemId, requestParams, responseHandler);
        }

    }

    /*
     *   AndroidX Getters.
     */
    public LiveData<String> getShippingNameText() {
        // Each getter returns its MutableLiveData typed as LiveData, so the view can observe the
        // value but cannot set it without a cast.
        return mShippingNameText;
    }

    public LiveData<String> getShippingStreetText() {
        return mShippingStreetText;
    }

    public LiveData<String> getShippingStreet2Text() {
        return mShippingStreet2Text;
    }

    public LiveData<Integer> getShippingStreet2Visibility() {
        return mShippingStreet2Visibility;
    }

    public LiveData<String> getShippingCityStateZipText() {
        return mShippingCityStateZipText;
    }

    public LiveData<String> getPaymentInfoTypeText() {
        return mPaymentInfoTypeText;
    }

    public LiveData<String> getPaymentInfoDetailText() {
        return mPaymentInfoDetailText;
    }

    public LiveData<Integer> getPaymentInfoAddPaymentTextColor() {
        return mPaymentInfoAddPaymentTextColor;
    }

    public LiveData<String> getSubtotalPriceText() {
        return mSubtotalPriceText;
    }

    public LiveData<String> getShippingPriceText() {
        return mShippingPriceText;
    }

    public LiveData<String> getTaxPriceText() {
        return mTaxPriceText;
    }

    public LiveData<String> getTotalPriceText() {
        return mTotalPriceText;
    }

    public LiveData<Integer> getShippingAddressContainerVisibility() {
        return mShippingAddressContainerVisibility;
    }

    public LiveData<Integer> getShippingPriceContainerVisibility() {
        return mShippingPriceContainerVisibility;
    }

    public LiveData<Integer> getShippingContainerBackground() {
        return mShippingContainerBackground;
    }

    public LiveData<Integer> getPaymentContainerBackground() {
        return mPaymentContainerBackground;
    }

    public LiveData<Integer> getPaymentContainerVisibility() {
        return mPaymentContainerVisibility;
    }

    public LiveData<Integer> getCurrencyLinearLayoutVisibility() {
        return mCurrencyLinearLayoutVisibility;
    }

    public LiveData<Integer> getPointsLinearLayoutVisibility() {
        return mPointsLinearLayoutVisibility;
    }

    public LiveData<Integer> getPointsBalanceLinearLayoutVisibility() {
        return mPointsBalanceLinearLayoutVisibility;
    }

    public LiveData<Integer> getSubmitSliderText() {
        return mSubmitSliderText;
    }

    public LiveData<Integer> getSubmitSliderVisibility() {
        return mSubmitSliderVisibility;
    }

    public LiveData<Integer> getPointsNegativeWarningLinearLayoutVisibility() {
        return mPointsNegativeWarningLinearLayoutVisibility;
    }

    public LiveData<Integer> getShippingAddressChangeContainerVisibility() {
        return mShippingAddressChangeContainerVisibility;
    }

    public LiveData<Integer> getShippingAddressAddContainerVisibility() {
        return mShippingAddressAddContainerVisibility;
    }

    public LiveData<Integer> getPaymentInfoChangeContainerVisibility() {
        return mPaymentInfoChangeContainerVisibility;
    }

    public LiveData<Integer> getPaymentInfoAddContainerVisibility() {
        return mPaymentInfoAddContainerVisibility;
    }

    public LiveData<Integer> getPaymentInfoLabelContainerVisibility() {
        return mPaymentInfoLabelContainerVisibility;
    }

    public LiveData<Integer> getTaxVisibility() {
        return mTaxVisibility;
    }

    public LiveData<Integer> getOverlayLoaderVisibility() {
        return mOverlayLoaderVisibility;
    }

    public LiveData<String> getPointsCurrentBalanceText() {
        return mPointsCurrentBalanceText;
    }

    public LiveData<String> getPointSubtotalText() {
        return mPointSubtotalText;
    }

    public LiveData<Integer> getPointSubtotalLabelText() {
        // The value is the cart item count posted by displayPointsValues, not a string resource
        // id.
        return mPointSubtotalLabelText;
    }

    public LiveData<String> getPointPointsAfterPurchaseText() {
        return mPointPointsAfterPurchaseText;
    }

    public LiveData<Integer> getPointPointsAfterPurchaseLabelColor() {
        return mPointPointsAfterPurchaseLabelColor;
    }
    public LiveData<Integer> getPointPointsAfterPurchaseTextColor() {
        return mPointPointsAfterPurchaseTextColor;
    }

    private int getStoreItemId() {
        // Returns the first cart item's id, or -1 when the list is null, empty or begins with a
        // null item.
        if (mData.storeItems != null && mData.storeItems.size() > 0 && mData.storeItems.get(0) != null) {
            return mData.storeItems.get(0).id;
        }
        return -1;
    }

    private HashMap<String, Object> getRequestParams() {
        // Builds the request body shared by all three request builders from the stored cart,
        // payment and address. Without a usable first item it returns an empty map. Example: an
        // address without a second line yields shipping_full_name, shipping_address,
        // shipping_city, shipping_state, shipping_zip and shipping_country but no
        // shipping_address_2.
        HashMap<String, Object> requestParams = new HashMap<>();

        if (mData != null && mData.storeItems != null && !mData.storeItems.isEmpty() && mData.storeItems.get(0) != null) {
            if (mData.paymentInfo != null) {
                requestParams.put("stripe_card_id", mData.paymentInfo.id);
            }

            if (mData.shippingInfo != null) {
                requestParams.put("shipping_full_name", mData.shippingInfo.fullName);

                requestParams.put("shipping_address", mData.shippingInfo.addressLine1);
                if (mData.shippingInfo.addressLine2 != null && !mData.shippingInfo.addressLine2.isEmpty()) {
                    requestParams.put("shipping_address_2", mData.shippingInfo.addressLine2);
                }
                requestParams.put("shipping_city", mData.shippingInfo.city);
                requestParams.put("shipping_state", mData.shippingInfo.state);
                requestParams.put("shipping_zip", mData.shippingInfo.zip);
                requestParams.put("shipping_country", mData.shippingInfo.country);
            }

            if (mData.storeItems != null && mData.storeItems.size() > 0 && mData.storeItems.get(0) != null) {
                // Only the first item's selected quantity is sent, whatever the cart size.
                requestParams.put("quantity", mData.storeItems.get(0).selectedQuantity);
            }

            // For an auction bid, a points item drops the card id and adds bid_points, while a
            // cash item keeps the card id and adds bid.
            if (CheckoutUtils.isAuctionBid(mData)) {
                StoreItem bidItem = mData.storeItems.get(0);

                if (bidItem.isPurchasableByPoints()) {
                    requestParams.remove("stripe_card_id");
                    requestParams.put("bid_points", bidItem.bidPoints);
                } else {
                    requestParams.put("bid", bidItem.bidCash);
                }
            }
        }
        return requestParams;
    }

    public void updateUserPoints() {
        // Requests the membership record and stores its points balance. On success the balance is
        // set and the points figures are redrawn if the first cart item is still a points item; a
        // failure is only reported, and the hook after failure does nothing, so the balance keeps
        // its previous value.
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                DalradorMembershipResponse response = Dalrador.mGson.fromJson(responseString, DalradorMembershipResponse.class);
                // A reply without a usable membership yields 0, so any points cart with a positive
                // cost then shows a negative remainder and hides the slider.
                mUserCurrentPoints.setValue(extractMembershipPointsBalance(response));
                if (mData.storeItems != null && mData.storeItems.size() > 0 && mData.storeItems.get(0) != null && mData.storeItems.get(0).isPurchasableByPoints()) {
                    displayPointsValues(mData.storeItems);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                HashMap<String, String> extras = new HashMap<>();
                extras.put("errorResponse", responseString);
                RavenUtils.reportError(new Exception(TAG + ": updateUserPoints: "), extras);
            }

            @Override
            protected void onFailureCompletion() {}
        };
        mRepo.getStoreMembershipForPoints(responseHandler);
    }

    /**
     * Implemented by the screen: receives the raw reply of every order and bid request and formats
     * points, card details and the city line for display. Each call in this class is guarded by a
     * null check on the callback.
     */
    public interface ReviewOrderActivityViewCallback {
        void handleCreateOrderSuccess(String responseString);
        void handleCreateOrderFailure(String responseString);
        void handlePlaceBidSuccess(String responseString);
        void handlePlaceBidFailure(String responseString);
        String formatCreditCardDetailText(String cardBrand, String lastFourNumbers);
        String getCreditCardHeaderText();
        String formatCityStateZip(String city, String state, String zip);
        String formatPrice(float priceCents);
        String formatPoints(String points);
        void makeNotification(String message);
        void makeNotification(int id);
    }

    public void lookupSavedCheckoutInfo() {
        // Fetches the default checkout details and, on success, applies what the shared
        // CheckoutInfo then holds. A stored address goes through setShippingInfo and a payment
        // with an id through setPaymentInfo.
        CheckoutUtils.lookupDefaultInformation(new CheckoutUtils.CheckoutUtilsDefaultInfoCallback() {
            @Override
            public void onSuccess(String responseString) {
                CheckoutInfo info = CheckoutInfo.getInstance();
                if (info.shippingInfo != null) {
                    setShippingInfo(info.shippingInfo);
                }


                if (info.paymentInfo != null && info.paymentInfo.id != null) {
                    setPaymentInfo(info.paymentInfo);
                } else {
                    // With no usable payment, points carts hide the whole payment section, while
                    // cash carts show the add prompt in green with the normal background rather
                    // than the red error styling setPaymentInfo uses for null.
                    if (mData.hasPointsItems()) {
                        mPaymentInfoChangeContainerVisibility.setValue(View.GONE);
                        mPaymentInfoAddContainerVisibility.setValue(View.GONE);
                        mPaymentInfoLabelContainerVisibility.setValue(View.GONE);
                        mPaymentContainerVisibility.setValue(View.GONE);
                    } else {
                        mPaymentInfoChangeContainerVisibility.setValue(View.GONE);
                        mPaymentInfoAddContainerVisibility.setValue(View.VISIBLE);
                        mPaymentInfoLabelContainerVisibility.setValue(View.GONE);
                        mPaymentContainerBackground.setValue(R.drawable.review_order_section_background_drawable);
                        mPaymentInfoAddPaymentTextColor.setValue(R.color.green_500);
                    }
                }

                // The loader is hidden here on success and by onFailureCompletion after a failure.
                mOverlayLoaderVisibility.setValue(View.GONE);
            }

            @Override
            public void onFailure() {
                // A failed lookup only shows a notification; the sections keep their current
                // values.
                if (mViewCallback != null) {
                    mViewCallback.makeNotification(R.string.checkout__billing_information__error_get_default_billing_information_message);
                }
            }

            @Override
            public void onFailureCompletion() {
                mOverlayLoaderVisibility.setValue(View.GONE);
            }
        });
    }

    private int extractMembershipPointsBalance(DalradorMembershipResponse response) {
        // Follows data[0].membership.pointsBalance; if data is null or empty or any step is null,
        // the response is reported as JSON and 0 is returned.
        if (response != null && response.data != null && response.data.length > 0 && response.data[0] != null && response.data[0].membership != null) {
            return response.data[0].membership.pointsBalance;
        }
        HashMap<String, String> extras = new HashMap<>();
        extras.put("response", Dalrador.mGson.toJson(response));
        RavenUtils.reportError(new Exception(TAG + ": getMembershipPointsBalance: issue extracting points balance."), extras);
        return 0;
    }
}
