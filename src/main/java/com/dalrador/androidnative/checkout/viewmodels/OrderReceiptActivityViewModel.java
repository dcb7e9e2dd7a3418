/*
 * Turns a completed order or an auction bid into values a receipt screen can observe: currency and
 * date strings, View visibility flags, color resource ids and bold colored status labels. The
 * constructor builds four status spannables once from the repository's strings and colors. A
 * caller passes an OrderInformation or a BidInformation to the matching setData overload, which
 * picks a points branch or a cash branch. Both auction branches finish in
 * setSharedAuctionBidValues, which sets the end date, status label and bid date. The points order
 * branch also starts a membership request whose callback fills the remaining balance later. A
 * field a branch does not touch keeps its earlier value, or no value if it was never set.
 */
package com.dalrador.androidnative.checkout.viewmodels;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.models.responses.DalradorMembershipResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;

/**
 * The class does not override onCleared and never resets its fields, so one instance can take
 * setData more than once; each call overwrites only the LiveData its branch writes.
 */
@SuppressWarnings("unused")
/*
    This ViewModel takes in an OrderInformation (or BidInformation) object and transforms it and its nested fields into user friendly text
    (presenting each field as a string value with the currency designation and other qualifiers).
    Any UI using the same viewModelProvider gets the formatted text values (e.g. OrderNumberText) and can subscribe to changes to those fields,
    which keeps the data processing out of the view itself.
 */
public class OrderReceiptActivityViewModel extends ViewModel {

    /**
     * The tag is put directly in front of error message text, so a message reads as the tag
     * followed by the method name, with no separator in setData.
     */
    private static final String TAG = "OrderReceiptActivityViewModel";

    /**
     * Supplies strings and colors for formatting; the constructor fills it from the singleton
     * before setCheckoutRepository can be called, so the prebuilt status spannables always come
     * from the singleton.
     */
    private CheckoutRepository mRepo;
    /**
     * Stays null until setData(OrderInformation) gets a non-null order; the order display methods
     * read it instead of taking a parameter.
     */
    private OrderInformation mOrderInformation;

    private MutableLiveData<String> mOrderNumberText = new MutableLiveData<>();
    /**
     * Only the auction branches write this, always GONE; the order branches leave it as it was.
     */
    private MutableLiveData<Integer> mOrderNumberVisibility = new MutableLiveData<>();

    private MutableLiveData<String> mPaymentMethodText = new MutableLiveData<>();
    private MutableLiveData<Integer> mPaymentMethodVisibility = new MutableLiveData<>();

    /**
     * Holds a US currency string such as "$4.99", written only for shippable orders or shippable
     * auctions with a price.
     */
    private MutableLiveData<String> mShippingAndHandlingAmount = new MutableLiveData<>();
    private MutableLiveData<String> mSubtotalAmount = new MutableLiveData<>();
    private MutableLiveData<Integer> mSubtotalVisibility = new MutableLiveData<>();

    private MutableLiveData<String> mTaxAmount = new MutableLiveData<>();
    private MutableLiveData<String> mTotalAmount = new MutableLiveData<>();
    /**
     * Holds an R.color resource id such as R.color.black_800, not a resolved color value, so
     * observers must resolve it before applying it.
     */
    private MutableLiveData<Integer> mTotalTextColor = new MutableLiveData<>();
    private MutableLiveData<Integer> mTotalPointsIconVisibility = new MutableLiveData<>();

    private MutableLiveData<String> mShippingMethodText = new MutableLiveData<>();
    private MutableLiveData<String> mDeliveryDateText = new MutableLiveData<>();

    /**
     * The visibility fields hold View.VISIBLE or View.GONE as Integer values for observers to pass
     * to setVisibility.
     */
    private MutableLiveData<Integer> mShippingAndHandlingVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mTaxVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mShippingVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mCashPaymentLinearLayoutVisibility = new MutableLiveData<>();

    private MutableLiveData<Integer> mPointsPaymentLinearLayoutVisibility = new MutableLiveData<>();

    private MutableLiveData<String> mPointsSpentText = new MutableLiveData<>();
    /**
     * Filled from the membership callback started by displayPointsOrder, so it can arrive after
     * every other field of a points order is set.
     */
    private MutableLiveData<String> mRemainingPointsBalanceText = new MutableLiveData<>();

    //Auction - related members
    private BidInformation mBidInformation;

    /**
     * Set true by the bid overload of setData and never set back to false in this class.
     */
    private boolean mIsAuction;

    private MutableLiveData<String> mAuctionBidAmountText = new MutableLiveData<>();
    /**
     * Holds the raw bid points number, not text, despite the field name.
     */
    private MutableLiveData<Integer> mAuctionBidAmountPointsText = new MutableLiveData<>();
    private MutableLiveData<String> mAuctionBidDateText = new MutableLiveData<>();

    /**
     * Always holds one of the four prebuilt status spannables, so every bid with the same status
     * shares the same Spannable instance.
     */
    private MutableLiveData<Spannable> mAuctionBidStatusLabelText = new MutableLiveData<>();
    private MutableLiveData<Spannable> mAuctionEndDateText = new MutableLiveData<>();

    private MutableLiveData<Integer> mAuctionBidContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAuctionStatusContainerVisibility = new MutableLiveData<>();

    /**
     * These are built once in the constructor and reused for every bid.
     */
    private Spannable mBidActiveSpannable;
    private Spannable mBidWonSpannable;
    private Spannable mBidLostSpannable;
    private Spannable mBidCancelledSpannable;

    public OrderReceiptActivityViewModel() {

        mRepo = CheckoutRepository.getInstance();

        // Lost bids use black_500, the same gray the ended-date label in setSharedAuctionBidValues
        // uses.
        int blueTextColor = mRepo.getColor(R.color.blue_500);
        int greenTextColor = mRepo.getColor(R.color.green_500);
        int grayTextColor = mRepo.getColor(R.color.black_500);
        int blackTextColor = mRepo.getColor(R.color.black_800);

        String bidActiveText = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_active);
        String bidWonText = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_won);
        String bidLostText = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_lost);
        String bidCancelledText = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_cancelled);

        // Each color span is attached to exactly one spannable below.
        ForegroundColorSpan blueTextSpan = new ForegroundColorSpan(blueTextColor);
        ForegroundColorSpan greenTextSpan = new ForegroundColorSpan(greenTextColor);
        ForegroundColorSpan grayTextSpan = new ForegroundColorSpan(grayTextColor);
        ForegroundColorSpan blackTextSpan = new ForegroundColorSpan(blackTextColor);

        mBidActiveSpannable = new SpannableString(bidActiveText);
        // The span covers the whole text, from 0 to its length; with INCLUSIVE_INCLUSIVE, text
        // inserted at either end would also take the color and the bold style.
        mBidActiveSpannable.setSpan(blueTextSpan, 0, bidActiveText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mBidActiveSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, bidActiveText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mBidWonSpannable = new SpannableString(bidWonText);
        mBidWonSpannable.setSpan(greenTextSpan, 0, bidWonText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mBidWonSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, bidWonText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mBidLostSpannable = new SpannableString(bidLostText);
        mBidLostSpannable.setSpan(grayTextSpan, 0, bidLostText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mBidLostSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, bidLostText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mBidCancelledSpannable = new SpannableString(bidCancelledText);
        mBidCancelledSpannable.setSpan(blackTextSpan, 0, bidCancelledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mBidCancelledSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, bidCancelledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Changes the source of strings and colors for later auction formatting only; the
     * constructor's spannables and updateUserPoints still use the singleton.
     */
    public void setCheckoutRepository(CheckoutRepository repository) {
        mRepo = repository;
    }

    /*
        Each field is wrapped in a LiveData object. The MutableLiveData class gives access to the setValue()
        and postValue() methods; LiveData without the mutable bit does not. Views can listen to the data
        changes of a field, but only the ViewModel itself emits value changes.
     */
    public LiveData<String> getOrderNumberText() {
        return mOrderNumberText;
    }

    public LiveData<Integer> getOrderNumberVisibility() {
        return mOrderNumberVisibility;
    }

    public LiveData<String> getPaymentMethodText() {
        return mPaymentMethodText;
    }

    public LiveData<Integer> getPaymentMethodVisibility() {
        return mPaymentMethodVisibility;
    }

    public LiveData<Integer> getShippingAndHandlingVisibility() {
        return mShippingAndHandlingVisibility;
    }

    public LiveData<String> getAuctionBidAmountText() {
        return mAuctionBidAmountText;
    }

    /**
     * Returns an Integer points value rather than a String, unlike the other text getters.
     */
    public LiveData<Integer> getAuctionBidAmountPointsText() {
        return mAuctionBidAmountPointsText;
    }

    public LiveData<String> getAuctionBidDateText() {
        return mAuctionBidDateText;
    }

    public LiveData<Spannable> getAuctionBidStatusLabelText() {
        return mAuctionBidStatusLabelText;
    }

    public LiveData<Spannable> getAuctionEndDateText() {
        return mAuctionEndDateText;
    }

    public LiveData<Integer> getAuctionBidContainerVisibility() {
        return mAuctionBidContainerVisibility;
    }

    public LiveData<Integer> getAuctionStatusContainerVisibility() {
        return mAuctionStatusContainerVisibility;
    }

    public LiveData<String> getShippingAndHandlingAmount() {
        return mShippingAndHandlingAmount;
    }

    public LiveData<String> getSubtotalAmount() {
        return mSubtotalAmount;
    }

    public LiveData<Integer> getSubtotalVisibility() {
        return mSubtotalVisibility;
    }

    public LiveData<Integer> getTaxVisibility() {
        return mTaxVisibility;
    }

    public LiveData<String> getTaxAmount() {
        return mTaxAmount;
    }

    public LiveData<String> getTotalAmount() {
        return mTotalAmount;
    }

    public LiveData<Integer> getTotalTextColor() {
        return mTotalTextColor;
    }

    /**
     * Exposes mShippingVisibility, the field the order branches and setSharedAuctionBidValues
     * write.
     */
    public LiveData<Integer> getShippingInfoVisibility() {
        return mShippingVisibility;
    }

    public LiveData<String> getShippingMethodText() {
        return mShippingMethodText;
    }

    public LiveData<String> getDeliveryDateText() {
        return mDeliveryDateText;
    }

    /**
     * Backed by mPointsPaymentLinearLayoutVisibility; only displayPointsOrder sets it VISIBLE, and
     * every other branch sets it GONE.
     */
    public LiveData<Integer> getPointsPaymentInfoContainerVisibility() {
        return mPointsPaymentLinearLayoutVisibility;
    }

    public LiveData<Integer> getCashPaymentInfoContainerVisibility() {
        return mCashPaymentLinearLayoutVisibility;
    }

    public LiveData<String> getPointsSpentText() {
        return mPointsSpentText;
    }

    public LiveData<String> getRemainingPointsBalanceText() {
        return mRemainingPointsBalanceText;
    }

    /*
        The parent activity or fragment bound to the ViewModel calls --setData()-- to give the ViewModel
        the data to format for the view.
     */
    public void setData(OrderInformation orderInformation) {
        // On null the error is reported and every LiveData keeps its previous value.
        if (orderInformation == null) {
            RavenUtils.reportError(new Exception(TAG + "setData: Error: order was null"), null);
            return;
        }
        mOrderInformation = orderInformation;

        // purchasedWithPoints alone picks the branch, and each branch sets the payment container
        // visibilities its own way.
        if (mOrderInformation.purchasedWithPoints) {
            displayPointsOrder();
        } else {
            displayCashOrder();
        }
    }

    /**
     * LiveData.setValue must run on the main thread, so both setData overloads must be called
     * there.
     */
    public void setData(BidInformation bidInformation) {

        if (bidInformation == null) {
            RavenUtils.reportError(new Exception(TAG + "setData: Error: order was null"), null);
            return;
        }

        mBidInformation = bidInformation;

        mIsAuction = true;

        // bidWithPoints is a nullable Boolean; null is treated the same as false and goes to the
        // cash branch.
        if (mBidInformation.bidWithPoints != null && mBidInformation.bidWithPoints) {
            displayPointsAuction(bidInformation);
        } else {
            displayCashAuction(bidInformation);
        }

        // Both containers become visible after the branch returns, even when the branch returned
        // early because auction was null.
        mAuctionBidContainerVisibility.setValue(View.VISIBLE);
        mAuctionStatusContainerVisibility.setValue(View.VISIBLE);
    }

    private void displayPointsOrder() {

        if (mOrderInformation.subtotal != null) {
            // Uses the device's default-locale currency format, while the other amounts here use
            // Locale.US; Float.valueOf throws NumberFormatException on a non-numeric subtotal
            // string.
            mSubtotalAmount.setValue(NumberFormat.getCurrencyInstance().format(Float.valueOf(mOrderInformation.subtotal)));
        }

        // Fires the membership request before the remaining fields are set; the balance is written
        // only when the response comes back.
        updateUserPoints();
        if (mOrderInformation != null) {

            mOrderNumberText.setValue(mOrderInformation.orderNumber);
            if (mOrderInformation.transaction != null && mOrderInformation.transaction.details != null
                && mOrderInformation.transaction.details.card != null) {
                mPaymentMethodText.setValue(mOrderInformation.transaction.details.card.type);
            }

            CheckoutInfo.getInstance();

            // isShippable is a nullable Boolean; null or false hides both shipping rows.
            if (mOrderInformation.listing != null && mOrderInformation.listing.isShippable != null && mOrderInformation.listing.isShippable) {
                mShippingAndHandlingVisibility.setValue(View.VISIBLE);
                // For example, a shippingPrice of "4.99" becomes "$4.99" through the US currency
                // format.
                mShippingAndHandlingAmount.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(mOrderInformation.shippingPrice)));
                mShippingVisibility.setValue(View.VISIBLE);
                // updateShippingAndDelivery runs after the VISIBLE write and sets
                // mShippingVisibility to GONE, so GONE is the value observers end up with.
                updateShippingAndDelivery();
            } else {
                mShippingAndHandlingVisibility.setValue(View.GONE);
                mShippingVisibility.setValue(View.GONE);
            }

            // Both order branches hide tax and never set mTaxAmount.
            mTaxVisibility.setValue(View.GONE);

            mCashPaymentLinearLayoutVisibility.setValue(View.GONE);
            mPointsPaymentLinearLayoutVisibility.setValue(View.VISIBLE);
            // String.valueOf applies no grouping, so 1500 points shows as "1500", unlike the
            // grouped number format the cash branch uses for totals.
            mPointsSpentText.setValue(String.valueOf(mOrderInformation.totalPoints));
        }
    }

    /*
        Requests the store membership to refresh the remaining points balance.
     */
    public void updateUserPoints() {
        // The handler turns a successful body into a balance string and reports a failed body;
        // onFailureCompletion does nothing here.
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String body) {
                // Parsed with the shared Gson instance; the response may come back null, and
                // extractMembershipPointsBalance handles that.
                DalradorMembershipResponse membershipResponse = Dalrador.mGson.fromJson(body, DalradorMembershipResponse.class);
                // setValue must run on the main thread, so this assumes the handler delivers
                // onSuccess there.
                mRemainingPointsBalanceText.setValue(String.valueOf(extractMembershipPointsBalance(membershipResponse)));
            }

            @Override
            protected void onFailureCompletion() {

            }

            @Override
            public void onFailure(int statusCode, Headers headers, String body) {
                HashMap<String, String> capture = new HashMap<>();
                // The raw error body goes into the report under "errorResponse" so the failed
                // response can be inspected.
                capture.put("errorResponse", body);

                Exception exception = new Exception(TAG + ": updateUserPoints: ");
                RavenUtils.reportError(exception, capture);
            }
        };

        // Takes the singleton, not mRepo, so a repository set through setCheckoutRepository does
        // not take part in this request.
        CheckoutRepository repo = CheckoutRepository.getInstance();
        repo.getStoreMembershipForPoints(responseHandler);
    }

    /**
     * Walks response, data, data[0] and membership, checking each for null or emptiness; any
     * missing link is reported and yields 0.
     */
    private int extractMembershipPointsBalance(DalradorMembershipResponse membershipResponse) {
        //Extracts the point balance from the membership response

        if (membershipResponse != null && membershipResponse.data != null && membershipResponse.data.length > 0
                && membershipResponse.data[0] != null && membershipResponse.data[0].membership != null) {
            // Only the first element of data is read; any further memberships are ignored.
            return membershipResponse.data[0].membership.pointsBalance;
        }

        HashMap<String, String> capture = new HashMap<>();
        // The whole response is serialized into the report so the missing field can be seen.
        capture.put("response", Dalrador.mGson.toJson(membershipResponse));

        Exception exception = new Exception(TAG + ": getMembershipPointsBalance: issue extracting points balance.");
        RavenUtils.reportError(exception, capture);

        // The fallback 0 looks the same to observers as a real zero balance; only the error report
        // tells them apart.
        return 0;
    }

    /**
     * Called only after mShippingVisibility has been set VISIBLE, and sets it back to GONE.
     */
    private void updateShippingAndDelivery() {
        mShippingVisibility.setValue(View.GONE);
    }

    private void displayCashOrder() {
        // Same default-locale subtotal formatting as the points order branch.
        if(mOrderInformation.subtotal != null){
            mSubtotalAmount.setValue(NumberFormat.getCurrencyInstance().format(Float.valueOf(mOrderInformation.subtotal)));
        }

        if (mOrderInformation != null) {
            mOrderNumberText.setValue(mOrderInformation.orderNumber);
            if (mOrderInformation.transaction != null && mOrderInformation.transaction.details != null && mOrderInformation.transaction.details.card != null) {
                mPaymentMethodText.setValue(mOrderInformation.transaction.details.card.type);
            }

            if (mOrderInformation.listing != null && mOrderInformation.listing.isShippable != null && mOrderInformation.listing.isShippable) {
                mShippingAndHandlingVisibility.setValue(View.VISIBLE);
                mShippingAndHandlingAmount.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(mOrderInformation.shippingPrice)));
                mShippingVisibility.setValue(View.VISIBLE);
                updateShippingAndDelivery();
            } else {
                mShippingAndHandlingVisibility.setValue(View.GONE);
                mShippingVisibility.setValue(View.GONE);
            }

            mTaxVisibility.setValue(View.GONE);

            mPointsPaymentLinearLayoutVisibility.setValue(View.GONE);

            // A listing priced in points shows its points total grouped by the default locale, for
            // example 1500 becomes "1,500" in an English locale, in blue; otherwise the order
            // total is shown as US currency in black.
            if (mOrderInformation.listing != null && mOrderInformation.listing.totalPoints != null && mOrderInformation.listing.totalPoints.intValue() > 0) {
                mTotalAmount.setValue(NumberFormat.getNumberInstance(Locale.getDefault()).format(Float.valueOf(mOrderInformation.listing.totalPoints.intValue())));
                mTotalTextColor.setValue(R.color.blue_500);
            } else {
                // For example, a total of "25.5" becomes "$25.50".
                mTotalAmount.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(mOrderInformation.total)));
                mTotalTextColor.setValue(R.color.black_800);
            }
        }
    }


    /*
        Auction specific views.
     */
    private void displayPointsAuction(BidInformation info) {
        // With no auction data nothing is written, but setData still makes the bid and status
        // containers visible afterward.
        if (info == null || info.auction == null) {
            return;
        }

        mOrderNumberVisibility.setValue(View.GONE);

        mPointsPaymentLinearLayoutVisibility.setValue(View.GONE);
        // The cash container is shown even for points bids, with the payment method text set to
        // the localized points label.
        mCashPaymentLinearLayoutVisibility.setValue(View.VISIBLE);
        mPaymentMethodText.setValue(mRepo.getString(R.string.common__points));

        mShippingAndHandlingVisibility.setValue(View.GONE);

        mSubtotalVisibility.setValue(View.GONE);
        // The auction points label resource is used as a format pattern, with the bid points
        // converted to a string as its argument.
        mTotalAmount.setValue(String.format(mRepo.getString(R.string.store__listing__auction_points_label), String.valueOf(info.bidPoints)));
        mTotalTextColor.setValue(R.color.black_800);

        mAuctionStatusContainerVisibility.setValue(View.VISIBLE);

        mAuctionBidAmountPointsText.setValue(info.bidPoints);

        setSharedAuctionBidValues(info);
    }

    private void displayCashAuction(BidInformation info) {
        if (info == null || info.auction == null) {
            return;
        }

        mOrderNumberVisibility.setValue(View.GONE);

        // Shipping is shown only when the auction is shippable and has a shipping price; otherwise
        // its row is hidden.
        if (info.auction.isShippable != null && info.auction.isShippable && info.auction.shippingPrice != null) {
            mShippingAndHandlingVisibility.setValue(View.VISIBLE);
            mShippingAndHandlingAmount.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(info.auction.shippingPrice)));
        } else {
            mShippingAndHandlingVisibility.setValue(View.GONE);
        }

        mPointsPaymentLinearLayoutVisibility.setValue(View.GONE);
        mCashPaymentLinearLayoutVisibility.setValue(View.VISIBLE);

        // Without a transaction, the total and its color keep whatever values they held before.
        if (info.transaction != null) {
            mTotalAmount.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(info.transaction.amount)));
            mTotalTextColor.setValue(R.color.black_800);
        }

        // Reads mBidInformation, which setData assigned to the same object passed in as info.
        if (mBidInformation.transaction != null && mBidInformation.transaction.details != null && mBidInformation.transaction.details.card != null) {
            mPaymentMethodText.setValue(mBidInformation.transaction.details.card.type);
            mPaymentMethodVisibility.setValue(View.VISIBLE);
        } else {
            mPaymentMethodVisibility.setValue(View.GONE);
        }

        // The raw bid string goes to the bid amount text unformatted; the subtotal gets the
        // currency form, so "250" becomes "$250.00".
        mAuctionBidAmountText.setValue(info.bid);
        if (info.bid != null && !info.bid.isEmpty()) {
            mSubtotalAmount.setValue(NumberFormat.getCurrencyInstance(Locale.US).format(Float.valueOf(info.bid)));
            mSubtotalVisibility.setValue(View.VISIBLE);
        } else {
            mSubtotalVisibility.setValue(View.GONE);
        }

        setSharedAuctionBidValues(info);
    }

    /**
     * Method that sets the views related to auction status, times etc based on the user's auction
     * bid, and auction end time.
     *
     * @param info API response containing auction bid information
     */
    private void setSharedAuctionBidValues(BidInformation info) {
        if (info == null || info.auction == null) {
            return;
        }

        // Sets the ended-date label in gray first; the ACTIVE case below overwrites it with the
        // ends-date label in red, so these two steps must stay in this order.
        if (info.auction.datetime != null && info.auction.datetime.end != null && info.auction.datetime.end.utcFormatted != null) {
            String dateString = TimestampUtils.getFormattedString(info.auction.datetime.end.utcFormatted, "MM/dd/yy", Locale.getDefault());
            String endsDateText = String.format(mRepo.getString(R.string.store__listing__auction_ended), dateString);
            ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(mRepo.getColor(R.color.black_500));
            Spannable endsDateSpannable = new SpannableString(endsDateText);
            endsDateSpannable.setSpan(grayColorSpan, 0, endsDateText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mAuctionEndDateText.setValue(endsDateSpannable);
        }

        // CheckoutUtils decides the status from the bid; a status outside the four cases below
        // leaves the label unchanged.
        CheckoutUtils.BidStatus bidStatus = CheckoutUtils.getAuctionBidStatus(info);
        switch (bidStatus) {
            case ACTIVE:
                mAuctionBidStatusLabelText.setValue(mBidActiveSpannable);

                if (info.auction.datetime != null && info.auction.datetime.end != null && info.auction.datetime.end.utcFormatted != null) {
                    String auctionEndDateString;
                    // An end more than a week away shows only the date, such as "07/04/25"; a
                    // nearer end shows the weekday and 12-hour time, such as "Tue, 03:45 PM".
                    if (info.auction.isEndDateMoreThanWeekAway()) {
                        auctionEndDateString = TimestampUtils.getFormattedString(info.auction.datetime.end.utcFormatted, "MM/dd/yy", Locale.getDefault());
                    } else {
                        auctionEndDateString = TimestampUtils.getFormattedString(info.auction.datetime.end.utcFormatted, "EEE, hh:mm a", Locale.getDefault());

                    }
                    String endsDateText = String.format(mRepo.getString(R.string.store__listing__auction_ends), auctionEndDateString);
                    ForegroundColorSpan redColorSpan = new ForegroundColorSpan(mRepo.getColor(R.color.red_700));
                    Spannable endsDateSpannable = new SpannableString(endsDateText);
                    endsDateSpannable.setSpan(redColorSpan, 0, endsDateText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mAuctionEndDateText.setValue(endsDateSpannable);
                }
                break;

            case WON:
                mAuctionBidStatusLabelText.setValue(mBidWonSpannable);
                break;

            case LOST:
                mAuctionBidStatusLabelText.setValue(mBidLostSpannable);
                break;

            case CANCELED:
                mAuctionBidStatusLabelText.setValue(mBidCancelledSpannable);
                break;
        }

        // The bid date comes from the bid's own creation timestamp, not the auction's, and is
        // formatted as a two-digit month, day and year.
        if (info.datetime != null && info.datetime.created != null && info.datetime.created.utcFormatted != null) {
            mAuctionBidDateText.setValue(TimestampUtils.getFormattedString(info.datetime.created.utcFormatted, "MM/dd/yy", Locale.getDefault()));
        }

        // Tax and shipping info are hidden for auction bids.
        mTaxVisibility.setValue(View.GONE);
        mShippingVisibility.setValue(View.GONE);
    }
}
