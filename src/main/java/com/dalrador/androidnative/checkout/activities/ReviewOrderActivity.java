/*
 * Runs the final checkout review screen for both normal orders and auction bids. onCreate inflates
 * the layout, binds views and click handlers in initViews, then builds the view model in
 * initViewModel. The view model gets a callback for formatting text and handling order or bid
 * results, and many of its LiveData values are observed, each pushing into one view. Cart items,
 * shipping and payment come from the shared CheckoutInfo singleton: items are handed over at
 * start, and shipping or payment are re-read after their editor activities return a result. A
 * local broadcast clears the chosen card when it is deleted elsewhere, and completing the slider
 * asks the view model to validate and submit.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.OrderInformationResponse;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.checkout.viewmodels.ReviewOrderActivityViewModel;
import com.dalrador.androidnative.checkout.views.CartItemView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.CustomAlertDialogBuilder;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.dalrador.androidnative.core.views.SubmitSliderView;

import java.util.HashMap;

/**
 * The activity keeps no checkout data of its own. Items, shipping and payment live in the
 * CheckoutInfo singleton, and the view model derives every display string, color and visibility
 * from what is pushed into it.
 */
public class ReviewOrderActivity extends BaseDalradorActivity {

    // Activity View Model
    private ReviewOrderActivityViewModel mViewModel;

    // Activity Views
    private FrameLayout mShippingAddressAddContainer;
    /**
     * Shipping and payment each have a change container and a larger background container; both
     * open the same editor activity, and the view model decides through visibility LiveData which
     * of the change or add containers is showing.
     */
    private RelativeLayout mShippingAddressChangeContainer;
    private RelativeLayout mShippingAddressBackgroundContainer;
    private RelativeLayout mPaymentInfoChangeContainer;
    private FrameLayout mPaymentInfoAddContainer;
    private RelativeLayout mPaymentInfoBackgroundContainer;
    private LinearLayout mPaymentInfoLabelContainer;
    private TextView mShippingNameText;
    private TextView mShippingStreetText;
    private TextView mShippingStreet2Text;
    private TextView mShippingCityStateZipText;
    private TextView mPaymentInfoTypeText;
    private TextView mPaymentInfoDetailText;
    /**
     * The add-payment text and its disclosure arrow always receive the same color resource, so
     * they are tinted together in one observer.
     */
    private TextView mPaymentInfoAddPaymentText;
    private AppCompatImageView mPaymentInfoAddPaymentDisclosure;
    private TextView mSubtotalPriceText;
    private LinearLayout mShippingPriceContainer;
    private TextView mShippingPriceText;
    private TextView mTaxPriceText;
    private TextView mTotalPriceText;
    /**
     * Only a completed slide acts; partial progress is ignored by the listener set in initViews.
     */
    private SubmitSliderView mSubmitSlider;
    private LinearLayout mShippingAddressContainer;
    private LinearLayout mTaxVisibilityContainer;
    /**
     * The points, points-balance and negative-balance warning layouts are shown or hidden
     * independently by their own LiveData values.
     */
    private LinearLayout mPointsLinearLayout;
    private LinearLayout mPointsBalanceLinearLayout;
    private ConstraintLayout mPointsNegativeWarningConstraintLayout;
    private TextView mPointsCurrentBalanceTextView;
    private LinearLayout mOrderTotalPriceContainer;
    private LinearLayout mCurrencyLinearLayout;
    private TextView mPointSubtotalTextView;
    private TextView mPointPointsAfterPurchaseTextView;
    private TextView mPointPointsAfterPurchaseLabelTextView;
    private TextView mPointSubtotalLabelTextView;

    /**
     * Filled by renderItemSummary with one CartItemView per store item.
     */
    private LinearLayout mItemSummaryContainer;

    /**
     * Shown or hidden from the overlay visibility LiveData rather than through setVisibility.
     */
    private OverlayLoader mOverlayLoader;

    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mCardDeletedReceiver;

    /**
     * The intent carries no extras; the screen reads all its input from the CheckoutInfo singleton
     * once it starts.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ReviewOrderActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_review_order_activity);
        setSupportActionBar(toolbar);

        // initViews must run before initViewModel, because the observers attached there write into
        // the view fields that initViews assigns.
        initViews();
        initViewModel();

        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
        // When no CheckoutInfo exists, no items are handed to the view model and the item summary
        // stays empty, but the saved-info lookup below still runs.
        if (checkoutInfo != null) {
            mViewModel.setStoreItems(checkoutInfo.storeItems);
            renderItemSummary();
        }

        // Runs after the store items are set, so the view model already holds them when this call
        // is made.
        mViewModel.lookupSavedCheckoutInfo();

        mCardDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
                // The "data" extra is JSON for the deleted card, parsed with the shared Gson
                // instance.
                BillingCard deletedCard = Dalrador.mGson.fromJson(intent.getStringExtra("data"), BillingCard.class);
                // Only a deletion of the currently selected payment card matters; the selection is
                // cleared in both the view model and the singleton so the two stay in agreement.
                if (checkoutInfo.paymentInfo != null && deletedCard.id.equals(checkoutInfo.paymentInfo.id)) {
                    mViewModel.setPaymentInfo(null);
                    checkoutInfo.paymentInfo = null;
                }

            }
        };
        // A local broadcast reaches only receivers inside this app process; the registration lasts
        // until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCardDeletedReceiver,
                new IntentFilter("com.dalrador.checkout.billing.card.deleted"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the points balance each time the screen returns to the foreground, including
        // after the shipping or payment editors close.
        mViewModel.updateUserPoints();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the unregister for the case where the receiver field was never assigned.
        if (mCardDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCardDeletedReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving checkout needs confirmation: only the confirm button calls finish, and
        // cancelling just dismisses the dialog and keeps the screen.
        new CustomAlertDialogBuilder(this)
                .setConfirmButtonType(CustomAlertDialogBuilder.ButtonTypes.POSITIVE_CONFIRM)
                .setCancelButtonShown(true)
                .setConfirmText(R.string.common__okay)
                .setTitleText(R.string.checkout__confirmation__exit_checkout_title)
                .setMessageText(R.string.checkout__confirmation__exit_checkout_message)
                .setConfirmCallback(new CustomAlertDialogBuilder.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through the same confirmation as the back key; returning
        // true marks the item as handled.
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the change container and the whole background container of each section open the same
     * editor with the same request code, so onActivityResult handles them identically.
     */
    private void initViews() {
        mShippingAddressContainer = (LinearLayout) findViewById(R.id.review_order_shipping_address_container);
        mShippingAddressChangeContainer =
                (RelativeLayout) findViewById(R.id.review_order_shipping_address_change_container);
        mShippingAddressAddContainer =
                (FrameLayout) findViewById(R.id.review_order_shipping_address_add_container);
        mShippingAddressBackgroundContainer =
                (RelativeLayout) findViewById(R.id.review_order_shipping_info_background_container);
        mPaymentInfoChangeContainer =
                (RelativeLayout) findViewById(R.id.review_order_payment_information_change_container);
        mPaymentInfoAddContainer =
                (FrameLayout) findViewById(R.id.review_order_payment_information_add_container);
        mShippingNameText = (TextView) findViewById(R.id.review_order_shipping_address_name_text);
        mShippingStreetText = (TextView) findViewById(R.id.review_order_shipping_address_street_1_text);
        mShippingStreet2Text = (TextView) findViewById(R.id.review_order_shipping_address_street_2_text);
        mShippingCityStateZipText =
                (TextView) findViewById(R.id.review_order_shipping_address_city_state_zip_text);
        mPaymentInfoBackgroundContainer =
                (RelativeLayout) findViewById(R.id.review_order_payment_information_container);
        mPaymentInfoLabelContainer =
                (LinearLayout) findViewById(R.id.review_order_payment_information_label_container);
        mPaymentInfoTypeText =
                (TextView) findViewById(R.id.review_order_payment_information_type_text);
        mPaymentInfoDetailText =
                (TextView) findViewById(R.id.review_order_payment_information_description_text);
        mPaymentInfoAddPaymentText =
                (TextView) findViewById(R.id.review_order_payment_information_add_text);
        mPaymentInfoAddPaymentDisclosure =
                (AppCompatImageView) findViewById(R.id.review_order_payment_information_add_disclosure);
        mOrderTotalPriceContainer = (LinearLayout) findViewById(R.id.review_order_total_price_container);
        mSubtotalPriceText = (TextView) findViewById(R.id.review_order_subtotal_price_text);
        mShippingPriceContainer = (LinearLayout) findViewById(R.id.review_order_shipping_and_handling_price_layout);
        mShippingPriceText = (TextView) findViewById(R.id.review_order_shipping_and_handling_price_text);
        mTaxPriceText = (TextView) findViewById(R.id.review_order_tax_price_text);
        mTotalPriceText = (TextView) findViewById(R.id.review_order_total_price_text);
        mPointsCurrentBalanceTextView = (TextView) findViewById(R.id.review_order_points_current_balance_text);
        mPointSubtotalLabelTextView = (TextView) findViewById(R.id.review_order_points_subtotal_label_text);
        mPointSubtotalTextView = (TextView) findViewById(R.id.review_order_points_subtotal_points_text);
        mPointPointsAfterPurchaseTextView = (TextView) findViewById(R.id.review_order_points_balance_after_purchase_text);
        mPointPointsAfterPurchaseLabelTextView = (TextView) findViewById(R.id.review_order_points_balance_after_purchase_label);

        mTaxVisibilityContainer = (LinearLayout) findViewById(R.id.review_order_tax_visibility_container);
        mCurrencyLinearLayout = (LinearLayout) findViewById(R.id.review_order_order_summary_currency_layout);
        mPointsLinearLayout = (LinearLayout) findViewById(R.id.review_order_order_summary_points_layout);
        mPointsBalanceLinearLayout = (LinearLayout) findViewById(R.id.review_order_order_summary_points_balance_layout);
        mPointsNegativeWarningConstraintLayout = (ConstraintLayout) findViewById(R.id.review_order_order_summary_points_warning_layout);
        mItemSummaryContainer = (LinearLayout) findViewById(R.id.review_order_item_summary_container);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.review_order_overlay_loader);

        mShippingAddressChangeContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(ShippingInformationActivity.newIntent(ReviewOrderActivity.this),
                        RequestCodes.UPDATE_SHIPPING_INFO.getCode());
            }
        });

        mPaymentInfoChangeContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(UpdatePaymentMethodActivity.newIntent(ReviewOrderActivity.this),
                        RequestCodes.UPDATE_PAYMENT_INFO.getCode());
            }
        });

        mSubmitSlider = (SubmitSliderView) findViewById(R.id.review_order_slider);
        // Slide progress is ignored; placing the order, including any checks, is left entirely to
        // the view model once the slide completes.
        mSubmitSlider.setOnSubmitListener(new SubmitSliderView.SubmitSliderViewListener() {
            @Override
            public void onSlideProgress(float percentage) {
                // No-op
            }

            @Override
            public void onSlideComplete() {
                mViewModel.validateDataAndPlaceOrder();
            }
        });

        mShippingAddressBackgroundContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(ShippingInformationActivity.newIntent(ReviewOrderActivity.this),
                        RequestCodes.UPDATE_SHIPPING_INFO.getCode());
            }
        });

        mPaymentInfoBackgroundContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(UpdatePaymentMethodActivity.newIntent(ReviewOrderActivity.this),
                        RequestCodes.UPDATE_PAYMENT_INFO.getCode());
            }
        });
    }

    /**
     * ViewModelProvider keeps the same view model across configuration changes, so init runs again
     * on every recreation with a fresh callback bound to the current activity.
     */
    private void initViewModel() {
        mViewModel = new ViewModelProvider(this).get(ReviewOrderActivityViewModel.class);
        mViewModel.init(CheckoutRepository.getInstance(),
                new ReviewOrderActivityViewModel.ReviewOrderActivityViewCallback() {
                    @Override
                    public String formatCityStateZip(String cityName, String stateName, String zipCode) {
                        // The placeholder receives its arguments in the order city, state, zip.
                        return String.format(
                                getResources().getString(
                                        R.string.checkout__place_order__order_summary_city_state_zip_placeholder),
                                cityName, stateName, zipCode);
                    }

                    @Override
                    public String getCreditCardHeaderText() {
                        return getResources().getString(R.string.checkout__payment_information__credit_card_title);
                    }

                    @Override
                    public String formatCreditCardDetailText(String ccType, String lastFour) {
                        // The placeholder receives the card type first and the last four digits
                        // second.
                        return String.format(
                                getResources().getString(
                                        R.string.checkout__place_order__order_summary_card_ending_in_placeholder),
                                ccType, lastFour);
                    }

                    @Override
                    public String formatPrice(float price) {
                        // The price is first formatted to two decimals with the default locale, so
                        // 12.5f becomes "12.50" (or "12,50" in comma-decimal locales) before it is
                        // inserted into the currency placeholder.
                        return String.format(getResources().getString(R.string.currency__placeholder),
                                String.format("%.2f", price));
                    }

                    @Override
                    public String formatPoints(String points) {
                        // Takes points already as a string and only inserts them into the
                        // points-suffix resource.
                        return String.format(getResources().getString(R.string.common__pts_suffix), points);
                    }

                    @Override
                    public void handleCreateOrderSuccess(String orderResponseStr) {
                        DLog.logLongResponse("Success creating normal order: " + orderResponseStr);
                        // The raw response is parsed here; a receipt is opened only when its data
                        // part is present.
                        OrderInformationResponse orderInformationResponse = Dalrador.mGson.fromJson(orderResponseStr,
                                OrderInformationResponse.class);
                        if (orderInformationResponse.data != null) {
                            startActivity(OrderReceiptActivity.newIntent(ReviewOrderActivity.this,
                                    orderInformationResponse.data, true));
                        }

                        // The review screen finishes after any successful order, so back
                        // navigation from the receipt does not return here.
                        finish();
                    }

                    @Override
                    public void handleCreateOrderFailure(String errorStr) {
                        // The server error text is not shown; the user sees only a fixed error
                        // message.
                        Toast.makeText(ReviewOrderActivity.this,
                                R.string.checkout__place_order__error_message,
                                Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void handlePlaceBidSuccess(String bidResponseStr) {
                        BidInformation bidInformation = Dalrador.mGson.fromJson(bidResponseStr, BidInformation.class);

                        // The bid-placed broadcast is always sent; the "id" extra is added only
                        // when the parsed response includes an auction.
                        Intent bidPlacedIntent = new Intent("com.dalrador.checkout.auction.bid.placed");
                        if (bidInformation != null && bidInformation.auction != null) {
                            bidPlacedIntent.putExtra("id", bidInformation.auction.id);
                        }

                        LocalBroadcastManager.getInstance(ReviewOrderActivity.this).sendBroadcast(bidPlacedIntent);

                        // The receipt is opened from the whole bid response, and the screen
                        // finishes whether or not that happens.
                        if (bidInformation != null) {
                            startActivity(OrderReceiptActivity.newIntent(ReviewOrderActivity.this, bidInformation, true));
                        }

                        finish();
                    }

                    @Override
                    public void handlePlaceBidFailure(String errorStr) {
                        DLog.logLongResponse("Failure creating auction bid: " + errorStr);
                        Toast.makeText(ReviewOrderActivity.this,
                                R.string.checkout__place_bid__error_message,
                                Toast.LENGTH_SHORT)
                                .show();

                        // The server error text travels with the error report under the
                        // "server_error" key.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("server_error", errorStr);
                        RavenUtils.reportError(new Exception("There was an error placing the acution bid"), data);
                    }

                    // Two overloads let the view model post either a ready string or a string
                    // resource id as a short toast.
                    @Override
                    public void makeNotification(String message) {
                        Toast.makeText(ReviewOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void makeNotification(int stringResId) {
                        Toast.makeText(ReviewOrderActivity.this, getResources().getString(stringResId), Toast.LENGTH_SHORT).show();
                    }
                });
        // Each observer is tied to this activity's lifecycle, so updates stop once the activity is
        // destroyed.
        mViewModel.getShippingNameText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String shippingAddressNameText) {
                mShippingNameText.setText(shippingAddressNameText);
            }
        });
        mViewModel.getShippingStreetText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String shippingAddressStreetText) {
                mShippingStreetText.setText(shippingAddressStreetText);
            }
        });
        mViewModel.getShippingStreet2Text().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String shippingAddressStreet2Text) {
                mShippingStreet2Text.setText(shippingAddressStreet2Text);
            }
        });
        // The Integer values are View visibility constants passed straight to setVisibility.
        mViewModel.getShippingStreet2Visibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mShippingStreet2Text.setVisibility(visibility);
            }
        });
        mViewModel.getShippingCityStateZipText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String shippingAddressCityStateZipText) {
                mShippingCityStateZipText.setText(shippingAddressCityStateZipText);
            }
        });
        mViewModel.getPaymentInfoTypeText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String paymentInfoTypeText) {
                mPaymentInfoTypeText.setText(paymentInfoTypeText);
            }
        });
        mViewModel.getPaymentInfoDetailText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String paymentInfoDetailText) {
                mPaymentInfoDetailText.setText(paymentInfoDetailText);
            }
        });
        // The value is a color resource id, resolved through the resources; SRC_IN keeps the
        // arrow's shape but replaces its pixels with that color.
        mViewModel.getPaymentInfoAddPaymentTextColor().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer textColor) {
                mPaymentInfoAddPaymentText.setTextColor(getResources().getColor(textColor));
                mPaymentInfoAddPaymentDisclosure.setColorFilter(new PorterDuffColorFilter(getResources()
                        .getColor(textColor), PorterDuff.Mode.SRC_IN));
            }
        });
        mViewModel.getSubtotalPriceText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String subtotalText) {
                mSubtotalPriceText.setText(subtotalText);
            }
        });
        mViewModel.getShippingPriceText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String shippingPriceText) {
                mShippingPriceText.setText(shippingPriceText);
            }
        });
        mViewModel.getTaxPriceText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String taxPriceText) {
                mTaxPriceText.setText(taxPriceText);
            }
        });
        mViewModel.getTotalPriceText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String totalPriceText) {
                mTotalPriceText.setText(totalPriceText);
            }
        });
        mViewModel.getShippingAddressContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer shippingAddressVisibility) {
                mShippingAddressContainer.setVisibility(shippingAddressVisibility);
            }
        });
        mViewModel.getShippingPriceContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer shippingPriceVisibility) {
                mShippingPriceContainer.setVisibility(shippingPriceVisibility);
            }
        });
        // The value is a drawable resource id, not a drawable.
        mViewModel.getShippingContainerBackground().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer shippingContainerBackground) {
                mShippingAddressBackgroundContainer.setBackground(
                        getResources().getDrawable(shippingContainerBackground));
            }
        });
        mViewModel.getShippingAddressChangeContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer shippingAddressChangeVisibility) {
                mShippingAddressChangeContainer.setVisibility(shippingAddressChangeVisibility);
            }
        });
        mViewModel.getShippingAddressAddContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer shippingAddressAddVisibility) {
                mShippingAddressAddContainer.setVisibility(shippingAddressAddVisibility);
            }
        });
        mViewModel.getPaymentInfoChangeContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer paymentMethodChangeVisibility) {
                mPaymentInfoChangeContainer.setVisibility(paymentMethodChangeVisibility);
            }
        });
        mViewModel.getPaymentInfoAddContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer paymentMethodAddVisibility) {
                mPaymentInfoAddContainer.setVisibility(paymentMethodAddVisibility);
            }
        });
        // The same drawable is applied to both the filled and the add payment containers, so they
        // always match.
        mViewModel.getPaymentContainerBackground().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer paymentContainerBackground) {
                mPaymentInfoBackgroundContainer.setBackground(
                        getResources().getDrawable(paymentContainerBackground));
                mPaymentInfoAddContainer.setBackground(
                        getResources().getDrawable(paymentContainerBackground));
            }
        });
        mViewModel.getPaymentContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer paymentVisibility) {
                mPaymentInfoBackgroundContainer.setVisibility(paymentVisibility);
            }
        });
        mViewModel.getPaymentInfoLabelContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer paymentInfoLabelVisibility) {
                mPaymentInfoLabelContainer.setVisibility(paymentInfoLabelVisibility);
            }
        });
        // Any value other than VISIBLE hides the loader, so both INVISIBLE and GONE lead to
        // hide().
        mViewModel.getOverlayLoaderVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer overlayVisibility) {
                if (overlayVisibility == View.VISIBLE) {
                    mOverlayLoader.show();
                } else {
                    mOverlayLoader.hide();
                }
            }
        });
        // The currency summary and the order total container always share one visibility.
        mViewModel.getCurrencyLinearLayoutVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer currencyLinearLayoutVisibility) {
                mCurrencyLinearLayout.setVisibility(currencyLinearLayoutVisibility);
                mOrderTotalPriceContainer.setVisibility(currencyLinearLayoutVisibility);
            }
        });
        mViewModel.getPointsLinearLayoutVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pointsLinearLayoutVisibility) {
                mPointsLinearLayout.setVisibility(pointsLinearLayoutVisibility);
            }
        });
        mViewModel.getPointsBalanceLinearLayoutVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pointsBalanceLinearLayoutVisibility) {
                mPointsBalanceLinearLayout.setVisibility(pointsBalanceLinearLayoutVisibility);
            }
        });
        mViewModel.getPointsNegativeWarningLinearLayoutVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pointsNegativeWarningConstraintLayoutVisibility) {
                mPointsNegativeWarningConstraintLayout.setVisibility(pointsNegativeWarningConstraintLayoutVisibility);
            }
        });
        mViewModel.getPointsCurrentBalanceText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String pointsCurrentBalanceText) {
                mPointsCurrentBalanceTextView.setText(pointsCurrentBalanceText);
            }
        });
        mViewModel.getPointSubtotalText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String pointSubtotalTextView) {
                mPointSubtotalTextView.setText(pointSubtotalTextView);
            }
        });
        mViewModel.getPointPointsAfterPurchaseText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String pointsAfterPurchaseTextView) {
                mPointPointsAfterPurchaseTextView.setText(pointsAfterPurchaseTextView);
            }
        });
        // Both points colors arrive as color resource ids and are resolved here.
        mViewModel.getPointPointsAfterPurchaseLabelColor().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pointPointsAfterPurchaseLabelColor) {
                mPointPointsAfterPurchaseLabelTextView.setTextColor(getResources().getColor(pointPointsAfterPurchaseLabelColor));
            }
        });
        mViewModel.getPointPointsAfterPurchaseTextColor().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pointPointsAfterPurchaseTextColor) {
                mPointPointsAfterPurchaseTextView.setTextColor(getResources().getColor(pointPointsAfterPurchaseTextColor));
            }
        });
        // The LiveData carries the item count, not the label, and CheckoutInfo is checked each
        // time a value arrives. For an auction bid the count is ignored and the fixed "your bid"
        // label is used. Otherwise the count picks the plural form and fills it; with 3 items the
        // plural string gets 3 for both arguments, and the result goes into the points subtotal
        // title.
        mViewModel.getPointSubtotalLabelText().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer itemCount) {
                CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
                if (CheckoutUtils.isAuctionBid(checkoutInfo)) {
                    mPointSubtotalLabelTextView.setText(getResources().getString(R.string.store__auction__your_bid_text));
                } else {
                    String itemCountStr = getResources().getQuantityString(
                            R.plurals.checkout__order_summary__cart_items_placeholder,
                            itemCount,
                            itemCount);
                    String orderSummaryTitleStr = String.format(getResources().getString(
                            R.string.checkout__place_order__order_summary_points_subtotal_title), itemCountStr);
                    mPointSubtotalLabelTextView.setText(orderSummaryTitleStr);
                }
            }
        });
        // The value is a string resource id, resolved before being set on the slider.
        mViewModel.getSubmitSliderText().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer resId) {
                mSubmitSlider.setText(getResources().getString(resId));
            }
        });
        mViewModel.getSubmitSliderVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer sliderVisibility) {
                mSubmitSlider.setVisibility(sliderVisibility);
            }
        });
        mViewModel.getTaxVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer taxVisibility) {
                mTaxVisibilityContainer.setVisibility(taxVisibility);
            }
        });
    }

    /**
     * Rebuilds the summary from scratch. removeAllViews comes first so repeated calls never
     * duplicate rows. All rows share one callbacks instance, and a null item list leaves the
     * container empty.
     */
    private void renderItemSummary() {
        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();

        mItemSummaryContainer.removeAllViews();
        if (checkoutInfo.storeItems != null) {
            CartItemView.CartItemViewCallbacks callbacks = new CartItemView.CartItemViewCallbacks() {
                @Override
                public void onQuantityChanged(StoreItem storeItem) {
                    handleStoreItemUpdated(storeItem);
                }
            };

            for (StoreItem storeItem : checkoutInfo.storeItems) {
                CartItemView cartItem = new CartItemView(this);
                cartItem.setData(storeItem);
                cartItem.showDivider(false);
                cartItem.setCartItemViewCallbacks(callbacks);
                mItemSummaryContainer.addView(cartItem);
            }
        }
    }

    /**
     * Replaces the first stored item whose id matches the updated one, then pushes the whole list
     * to the view model so it sees the change. Later entries with the same id are left untouched,
     * and an id with no match changes nothing.
     */
    private void handleStoreItemUpdated(StoreItem updatedStoreItem) {
        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
        if (checkoutInfo.storeItems == null) {
            return;
        }

        int itemCount = checkoutInfo.storeItems.size();
        for (int i = 0; i < itemCount; i++) {
            StoreItem storeItem = checkoutInfo.storeItems.get(i);
            if (storeItem.id == updatedStoreItem.id) {
                checkoutInfo.storeItems.set(i, updatedStoreItem);

                mViewModel.setStoreItems(checkoutInfo.storeItems);
                return;
            }
        }
    }

    /**
     * The updated shipping or payment value is read back from CheckoutInfo; the result intent's
     * data is not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or otherwise unsuccessful results leave the current selection as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request codes that RequestCodes does not recognise map to null and are ignored.
        RequestCodes requestCodes = RequestCodes.fromInt(requestCode);
        if (requestCodes == null) {
            return;
        }

        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();

        switch (requestCodes) {
            case UPDATE_SHIPPING_INFO:
                if (checkoutInfo != null) {
                    mViewModel.setShippingInfo(checkoutInfo.shippingInfo);
                }
                break;
            case UPDATE_PAYMENT_INFO:
                if (checkoutInfo != null) {
                    mViewModel.setPaymentInfo(checkoutInfo.paymentInfo);
                }
                break;
            default:
                break;
        }
    }
}
