/*
 * Shows a receipt for either a store order or an auction bid, passed as JSON in the "data" extra
 * by one of the two newIntent overloads. onCreate binds the views, creates the ViewModel and
 * observes its LiveData, decodes the extra into the ViewModel, then adds the item rows below. When
 * opened as a confirmation it shows a section whose description links to the order or bid history.
 * For an order it then lists the items from the CheckoutInfo singleton's cart instead of the
 * decoded order, and on finishing clears that cart along with the singleton's payment and shipping
 * info.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.checkout.viewmodels.OrderReceiptActivityViewModel;
import com.dalrador.androidnative.checkout.views.BidView;
import com.dalrador.androidnative.checkout.views.CartItemView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.core.views.NoUnderlineClickableSpan;

import java.text.NumberFormat;

public class OrderReceiptActivity extends BaseDalradorActivity {

    private CustomFrameLayout mCloseWindowButton;
    private FrameLayout mPaymentMethodSection;
    private TextView mPaymentMethodText;
    private LinearLayout mOrderNumberTextContainer;
    private TextView mOrderNumberText;
    private FrameLayout mShippingAndHandlingSection;
    private TextView mShippingAndHandlingText;
    private FrameLayout mSubtotalSection;
    private TextView mSubtotalText;
    private FrameLayout mTaxSection;
    private TextView mTaxText;
    private TextView mTotalText;
    private LinearLayout mShippingInfoSection;
    private TextView mShippingMethodText;
    private TextView mDeliveryDateText;
    private LinearLayout mItemSummaryContainer;
    private LinearLayout mConfirmationSection;
    private TextView mDescriptionText;

    private OrderReceiptActivityViewModel mViewModel;
    /**
     * Read from the "is_bid" extra; when true only mBid is filled, otherwise only mOrder, and
     * renderItemSummary branches on it the same way.
     */
    private boolean mIsBid;
    private BidInformation mBid;

    private LinearLayout mAuctionStatusContainer;
    private LinearLayout mAuctionBidContainer;
    private TextView mAuctionStatusDateTextView;
    private TextView mAuctionStatusTextView;
    private TextView mAuctionBidDateTextView;
    private TextView mAuctionBidAmountTextView;

    /**
     * Stays null for a bid; renderItemSummary reads it only when mIsBid is false.
     */
    private OrderInformation mOrder;

    private CustomFrameLayout mPointsPaymentInfoContainer;
    private CustomFrameLayout mCashPaymentInfoContainer;
    private TextView mPointsSpentTextView;
    private TextView mRemainingPointsBalance;

    /**
     * Order variant: it puts no "is_bid" extra, so extractIntentData reads false and decodes
     * "data" as OrderInformation.
     */
    public static Intent newIntent(Context context, OrderInformation orderInformation, boolean isConfirmation) {
        Intent intent = new Intent(context, OrderReceiptActivity.class);
        intent.putExtra("data", Dalrador.mGson.toJson(orderInformation));
        intent.putExtra("order_receipt_is_confirmation", isConfirmation);
        return intent;
    }

    /**
     * Bid variant: the "is_bid" flag tells extractIntentData to decode the same "data" key as
     * BidInformation instead.
     */
    public static Intent newIntent(Context context, BidInformation bid, boolean isConfirmation) {
        Intent intent = new Intent(context, OrderReceiptActivity.class);
        intent.putExtra("is_bid", true);
        intent.putExtra("data", Dalrador.mGson.toJson(bid));
        intent.putExtra("order_receipt_is_confirmation", isConfirmation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_receipt);
        Toolbar toolbar = findViewById(R.id.toolbar_order_receipt_activity);
        setSupportActionBar(toolbar);

        // Order matters: initViews fills the view fields that the observers and the link write to,
        // initViewModel creates the mViewModel that extractIntentData passes data to, and
        // renderItemSummary needs the mIsBid, mBid or mOrder that extractIntentData sets.
        initViews();
        initViewModel();
        extractIntentData();

        renderItemSummary();
    }

    private void extractIntentData() {
        // Both newIntent overloads always add this extra; if it is missing, the confirmation
        // section keeps the visibility given in the layout.
        if (getIntent().hasExtra("order_receipt_is_confirmation")) {
            if (getIntent().getBooleanExtra("order_receipt_is_confirmation", false)) {
                mConfirmationSection.setVisibility(View.VISIBLE);
            } else {
                mConfirmationSection.setVisibility(View.GONE);
            }
        }

        // A missing extra counts as false, so an intent without it is treated as an order.
        mIsBid = getIntent().getBooleanExtra("is_bid", false);

        if (mIsBid) {
            mBid = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), BidInformation.class);
            mViewModel.setData(mBid);
        } else {
            mOrder = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), OrderInformation.class);
            mViewModel.setData(mOrder);
        }

        // Set View History link.
        String linkText;
        if (mIsBid) {
            linkText = getResources().getString(R.string.checkout__confirmation__bid_placed_description_link);
        } else {
            linkText = getResources().getString(R.string.checkout__confirmation__order_placed_description_link);
        }
        // The link text is substituted into the description, then found again with indexOf to
        // bound the spans, so the description resource must have a slot that places it; the first
        // occurrence is used. For example, "Placed. View history" with link text "View history"
        // gives start 8 and end 20.
        String confirmationDescription = String.format(getResources().getString(R.string.checkout__confirmation__order_placed_description), linkText);
        Spannable spanContent = new SpannableString(confirmationDescription);
        int start = confirmationDescription.indexOf(linkText);
        int end = start + linkText.length();
        // Opens the history screen; for a bid it adds "is_bids" true, which OrderHistoryActivity
        // reads to switch to the bid history title and mode.
        spanContent.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (mIsBid) {
                    intent = OrderHistoryActivity.newIntent(OrderReceiptActivity.this);
                    intent.putExtra("is_bids",true);
                    startActivity(intent);
                } else {
                    intent = OrderHistoryActivity.newIntent(OrderReceiptActivity.this);
                    startActivity(intent);
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bold and the colour below cover the same range as the clickable span, so only the link
        // text stands out.
        spanContent.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int linkColor = getResources().getColor(R.color.blue_500);
        spanContent.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan's
        // onClick.
        mDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        mDescriptionText.setText(spanContent, TextView.BufferType.SPANNABLE);
    }

    private void initViews() {

        mOrderNumberTextContainer = findViewById(R.id.order_receipt_order_number_text_container);
        mOrderNumberText = findViewById(R.id.order_receipt_order_number_text);

        mConfirmationSection = findViewById(R.id.order_receipt_confirmation_section);
        mDescriptionText = findViewById(R.id.order_receipt_confirmation_description);

        mPaymentMethodSection = findViewById(R.id.order_receipt_payment_method_section);
        mPaymentMethodText = findViewById(R.id.order_receipt_payment_method_text);

        mShippingAndHandlingSection = findViewById(R.id.order_receipt_payment_shipping_and_handling_section);
        mShippingAndHandlingText = findViewById(R.id.order_receipt_payment_shipping_and_handling_text);

        mSubtotalSection = findViewById(R.id.order_receipt_payment_subtotal_section);
        mSubtotalText = findViewById(R.id.order_receipt_payment_subtotal_text);

        mTaxSection = findViewById(R.id.order_receipt_payment_tax_section);
        mTaxText = findViewById(R.id.order_receipt_payment_tax_text);

        mTotalText = findViewById(R.id.order_receipt_payment_total_text);

        mShippingInfoSection = findViewById(R.id.order_receipt_shipping_section);
        mShippingMethodText = findViewById(R.id.order_receipt_shipping_method);
        mDeliveryDateText = findViewById(R.id.order_receipt_delivery_date_text);

        mItemSummaryContainer = findViewById(R.id.order_receipt_item_summary_container);
        mCloseWindowButton = findViewById(R.id.order_receipt_close_button_container);

        // The points and cash payment containers are toggled by separate LiveData values, so the
        // ViewModel decides which one shows.
        mPointsPaymentInfoContainer = findViewById(R.id.order_receipt_points_payment_container);
        mCashPaymentInfoContainer = findViewById(R.id.order_receipt_cash_payment_container);

        mPointsSpentTextView = findViewById(R.id.review_order_order_summary_points_spent_text);
        mRemainingPointsBalance = findViewById(R.id.review_order_points_balance_after_purchase_text);

        mAuctionStatusContainer = findViewById(R.id.order_auction_status_container);
        mAuctionBidContainer = findViewById(R.id.order_auction_bid_container);

        mAuctionStatusDateTextView = findViewById(R.id.order_auction_status_date_text);
        mAuctionStatusTextView = findViewById(R.id.order_auction_status_label_text);

        mAuctionBidDateTextView = findViewById(R.id.order_auction_bid_date_text);
        mAuctionBidAmountTextView = findViewById(R.id.order_auction_bid_text);

        // Finishing leads to onDestroy, which clears the shared checkout state after a
        // confirmation.
        mCloseWindowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewModel() {
        // The provider is scoped to this activity, so a recreated activity gets the same
        // ViewModel; each observer below is bound to the activity's lifecycle and only receives
        // values while it is started.
        mViewModel = new ViewModelProvider(this).get(OrderReceiptActivityViewModel.class);

        // Each observer here copies one value into one view; the text and the show or hide
        // decisions come from the ViewModel, apart from the bid amount formatting further down.
        mViewModel.getOrderNumberText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String orderNumberText) {
                mOrderNumberText.setText(orderNumberText);
            }
        });

        mViewModel.getOrderNumberVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mOrderNumberTextContainer.setVisibility(visibility);
            }
        });

        mViewModel.getPaymentMethodText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String paymentMethodText) {
                mPaymentMethodText.setText(paymentMethodText);
            }
        });

        mViewModel.getPaymentMethodVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mPaymentMethodSection.setVisibility(visibility);
            }
        });

        mViewModel.getShippingAndHandlingVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mShippingAndHandlingSection.setVisibility(visibility);
            }
        });

        mViewModel.getShippingAndHandlingAmount().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String amount) {
                mShippingAndHandlingText.setText(amount);
            }
        });

        mViewModel.getSubtotalAmount().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String amount) {
                mSubtotalText.setText(amount);
            }
        });

        mViewModel.getSubtotalVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mSubtotalSection.setVisibility(visibility);
            }
        });

        mViewModel.getTaxVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mTaxSection.setVisibility(visibility);
            }
        });

        mViewModel.getTaxAmount().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String amount) {
                mTaxText.setText(amount);
            }
        });

        mViewModel.getTotalAmount().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mTotalText.setText(s);
            }
        });

        mViewModel.getTotalTextColor().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The value is a colour resource id, resolved to an actual colour here.
                mTotalText.setTextColor(getResources().getColor(integer));
            }
        });

        mViewModel.getShippingInfoVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mShippingInfoSection.setVisibility(visibility);
            }
        });

        mViewModel.getShippingMethodText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                mShippingMethodText.setText(text);
            }
        });

        mViewModel.getDeliveryDateText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                mDeliveryDateText.setText(text);
            }
        });

        mViewModel.getPointsPaymentInfoContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mPointsPaymentInfoContainer.setVisibility(visibility);
            }
        });

        mViewModel.getCashPaymentInfoContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mCashPaymentInfoContainer.setVisibility(visibility);
            }
        });

        mViewModel.getPointsSpentText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String pointsText) {
                mPointsSpentTextView.setText(pointsText);
            }
        });

        mViewModel.getRemainingPointsBalanceText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mRemainingPointsBalance.setText(s);
            }
        });

        mViewModel.getAuctionBidContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mAuctionBidContainer.setVisibility(integer);
            }
        });

        mViewModel.getAuctionStatusContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mAuctionStatusContainer.setVisibility(integer);
            }
        });

        // These values arrive as Spannable, so styling built by the ViewModel is passed to the
        // view with its spans.
        mViewModel.getAuctionBidStatusLabelText().observe(this, new Observer<Spannable>() {
            @Override
            public void onChanged(Spannable spannable) {
                mAuctionStatusTextView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        });

        mViewModel.getAuctionEndDateText().observe(this, new Observer<Spannable>() {
            @Override
            public void onChanged(Spannable spannable) {
                mAuctionStatusDateTextView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        });

        mViewModel.getAuctionBidDateText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mAuctionBidDateTextView.setText(s);
            }
        });

        mViewModel.getAuctionBidAmountText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // The amount arrives as text, is parsed as a float, then formatted as currency for
                // the default locale; for example "12.5" becomes "$12.50" under a US locale. Text
                // that is not a number throws NumberFormatException.
                NumberFormat n = NumberFormat.getCurrencyInstance();
                mAuctionBidAmountTextView.setText(n.format(Float.valueOf(s)));
            }
        });

        // Writes the same view as the cash amount observer above, so whichever of the two values
        // is delivered last is shown; the points count is inserted into the auction points label.
        mViewModel.getAuctionBidAmountPointsText().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mAuctionBidAmountTextView.setText(String.format(getResources().getString(R.string.store__listing__auction_points_label), String.valueOf(integer)));
            }
        });
    }

    /**
     * Adds rows to mItemSummaryContainer: a single BidView for a bid, otherwise cart item rows.
     */
    private void renderItemSummary() {
        if (mIsBid) {
            renderBidItem(mBid);
        } else {
            // A confirmation lists the singleton's cart rather than mOrder, passing 0 so each item
            // keeps its own quantity, and empties the cart once rendered. A null or empty cart
            // adds no rows and is left untouched.
            if (getIntent().getBooleanExtra("order_receipt_is_confirmation", false)) {
                CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
                if (checkoutInfo.storeItems != null && checkoutInfo.storeItems.size() > 0) {
                    for (StoreItem storeItem : checkoutInfo.storeItems) {
                        renderItemListing(storeItem, 0);
                    }
                    CheckoutInfo.getInstance().emptyCart();
                }
            } else if (mOrder.listing != null) {
                // A receipt opened from history shows the single listing with the order's
                // quantity; a null listing leaves the summary empty.
                renderItemListing(mOrder.listing, mOrder.quantity);
            }
        }
    }

    /**
     * Zero means keep item.quantity; any other value overwrites it on the passed object before
     * rendering, so an order quantity of 3 makes the listing show 3.
     */
    private void renderItemListing(StoreItem item, int deprecatedQuantity) {
        CartItemView itemView = new CartItemView(this);
        itemView.setReceiptModeEnabled(true);
        itemView.showDivider(false);
        if (deprecatedQuantity != 0) {
            item.quantity = deprecatedQuantity;
        }
        itemView.setData(item);
        mItemSummaryContainer.addView(itemView);
    }

    /**
     * Adds one BidView for the bid to the summary container.
     */
    private void renderBidItem(BidInformation bidInformation) {
        BidView bidView = new BidView(this);
        bidView.setData(bidInformation, true);
        mItemSummaryContainer.addView(bidView);
    }

    @Override
    protected void onDestroy() {
        // Closing a confirmation empties the cart and drops payment and shipping info on the
        // CheckoutInfo singleton. A receipt opened from the history, or one destroyed only to be
        // recreated, leaves the checkout in progress as it is.
        super.onDestroy();

        // For a confirmation with items, renderItemSummary has already emptied the cart, so the
        // added work here is dropping paymentInfo and shippingInfo.
        if (isFinishing() && getIntent().getBooleanExtra("order_receipt_is_confirmation", false)) {
            CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
            checkoutInfo.emptyCart();
            checkoutInfo.paymentInfo = null;
            checkoutInfo.shippingInfo = null;
        }
    }

}
