/*
 * Shows one store item and lets the user buy it or bid on it. onCreate parses the item from the
 * "data" extra, binds the views and wires the listeners, and registers two local broadcast
 * receivers. initViewModel then attaches observers to StoreItemDetailViewModel, and only after
 * that does setData push the item in. From then on the view model's LiveData values drive text,
 * images and visibilities, and mStoreItem mirrors the latest item. Buying runs through the view
 * model's openCheckout callback, and bidding runs through the validation methods into
 * proceedWithAuctionBid. Both rebuild the CheckoutInfo singleton so that it holds only this item
 * before checkout starts.
 */
package com.dalrador.androidnative.drundstore.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.checkout.activities.CartActivity;
import com.dalrador.androidnative.checkout.activities.OrderReceiptActivity;
import com.dalrador.androidnative.checkout.activities.ReviewOrderActivity;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.classes.DecimalDigitsInputFilter;
import com.dalrador.androidnative.core.enums.FormEditTextSelectorTypes;
import com.dalrador.androidnative.core.interfaces.FormEditTextSelectorListener;
import com.dalrador.androidnative.core.layout.RatioRelativeLayout;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.core.views.ExpandableLinkifiedTextView;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.viewmodels.SizeOptionsViewModel;
import com.dalrador.androidnative.drundstore.viewmodels.StoreItemDetailViewModel;
import com.dalrador.androidnative.drundstore.views.BuyNowBottomSheet;
import com.dalrador.androidnative.drundstore.views.QuantitySelectorBottomSheet;
import com.dalrador.androidnative.drundstore.views.SizeOptionsView;
import com.dalrador.androidnative.drundstore.views.StoreCustomAlertDialogs;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no item state of its own beyond mStoreItem, which is refreshed from the view model's data
 * LiveData. The quantity and selection fields only remember what the quantity sheet should show
 * the next time it opens.
 */
public class StoreItemDetailActivity extends BaseDalradorActivity {

    // Members
    private StoreItemDetailViewModel mViewModel;

    private CoordinatorLayout mCoordinatorLayout;

    private AppCompatImageView mLargeImage;
    private RatioRelativeLayout mLargeImageContainer;
    private LinearLayout mThumbnailListLayout;

    /**
     * URL that a tap on the large image opens in ImageDetailActivity. It is set by thumbnail
     * clicks and by the active-image observer. While it is null or empty, the tap does nothing.
     */
    private String mActiveFullResImage;

    private TextView mNameText;

    private TextView mPricePointsText;
    private TextView mPriceCashText;

    private ExpandableLinkifiedTextView mDescription;
    private LinearLayout mDescriptionContainer;

    private LinearLayout mTagsList;

    private HorizontalScrollView mSizeOptionsContainer;
    private LinearLayout mSizeOptions;

    private FormEditText mQuantitySelector;
    private CustomFrameLayout mBuyNowButton;

    private TextView mAuctionEndDateText;
    private LinearLayout mAuctionCountdownContainer;
    private TextView mAuctionCountdownText;
    private TextView mAuctionStartingBidHeader;
    private TextView mAuctionBidDisclaimer;
    private FormEditText mAuctionBidAmountInputEditText;
    private FrameLayout mAuctionPlaceBidContainer;
    private CustomFrameLayout mAuctionPlaceBidButton;
    private CustomFrameLayout mAuctionGetMorePointsButton;

    private BroadcastReceiver mBuyNowAvailableBroadcastReceiver;
    private BroadcastReceiver mAuctionBidPlacedBroadcastReceiver;

    /**
     * Null until the view model's data observer first fires. The quantity selector, both receivers
     * and bid validation read it and check it before use, except where noted.
     */
    private StoreItem mStoreItem;

    /**
     * Remembered so that a reopened quantity sheet marks the custom row as selected again after a
     * custom amount was entered.
     */
    private boolean mIsCustomQuantity;
    /**
     * Holds the text of the last chosen or entered quantity. The first time the sheet opens, it is
     * seeded with the first fixed choice ("1"), so the sheet always has something to highlight.
     */
    private String mSelectedQuantity;
    private QuantitySelectorBottomSheet.QuantitySelectorBottomSheetCallback mCallback;
    /**
     * A single sheet instance, taken from getInstance once and reused for every opening. Choices
     * and selection are reset on it before each show.
     */
    private QuantitySelectorBottomSheet mQuantitySelectorBottomSheet;

    /**
     * Serializes the item with Dalrador.mGson under "data". A null item yields an intent with no
     * extra, but onCreate reads the title from the parsed item, so callers must pass a non-null
     * item.
     */
    public static Intent newIntent(Context context, StoreItem storeItem) {
        Intent intent = new Intent(context, StoreItemDetailActivity.class);
        if (storeItem != null) {
            intent.putExtra("data", Dalrador.mGson.toJson(storeItem));
        }
        return intent;
    }

    /**
     * Hides the soft keyboard for the given view's window
     */
    public static void hideKeyBoard(Context mContext, View view) {
        // Any exception from the lookup or the hide call is printed and swallowed. The click
        // handlers call this first, so a failed hide never stops the bid validation or navigation
        // that follows.
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_item_detail);

        // The item comes only from the serialized extra, so onCreate dereferences storeItem for
        // the title and the auction check. Opening the activity without the extra fails here.
        String data = getIntent().getStringExtra("data");
        StoreItem storeItem = Dalrador.mGson.fromJson(data, StoreItem.class);

        Toolbar toolbar = findViewById(R.id.store_item_detail_toolbar);
        toolbar.setTitle(storeItem.title);
        setSupportActionBar(toolbar);

        mCoordinatorLayout = findViewById(R.id.store_item_detail_parent_view_coordinator_layout);

        mLargeImageContainer = findViewById(R.id.store_item_detail_main_image_container);
        mLargeImage = findViewById(R.id.store_item_detail_main_image);
        mThumbnailListLayout = findViewById(R.id.store_item_detail_thumbnail_list);

        // The tap reads mActiveFullResImage when it happens, not when the listener is set, so it
        // always opens whichever image was made active last.
        mLargeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActiveFullResImage != null && !mActiveFullResImage.isEmpty())
                    startActivity(ImageDetailActivity.newIntent(StoreItemDetailActivity.this, mActiveFullResImage));
            }
        });

        mNameText = findViewById(R.id.store_item_detail_name_text);

        mPricePointsText = findViewById(R.id.store_item_detail_price_points_text);
        mPriceCashText = findViewById(R.id.store_item_detail_price_cash_text);

        mDescription = findViewById(R.id.store_item_detail_description_text);
        // The description collapses to five lines, with lower-cased "see more" and "see less"
        // labels placed on their own line.
        mDescription.setMaxLines(5);
        mDescription.setBoldSeeMoreText(false);
        mDescription.setEllipsizedSeeMoreText(getResources().getString(R.string.common__see_more_details_text).toLowerCase());
        mDescription.setEllipsizedSeeLessText(getResources().getString(R.string.common__see_less_details_text).toLowerCase());
        mDescription.setSeeMoreOnNewLine(true);
        mDescriptionContainer = findViewById(R.id.store_item_detail_description_container);

        mTagsList = findViewById(R.id.store_item_detail_tags_list);

        mSizeOptionsContainer = findViewById(R.id.store_item_detail_size_option_container);
        mSizeOptions = findViewById(R.id.store_item_detail_size_option_group);

        mQuantitySelector = findViewById(R.id.store_item_detail_quantity_edit_text);
        mBuyNowButton = findViewById(R.id.store_item_detail_buy_now_button);

        mAuctionEndDateText = findViewById(R.id.store_item_detail_auction_end_date_text);
        mAuctionCountdownContainer = findViewById(R.id.store_item_detail_auction_countdown_container);
        mAuctionCountdownText = findViewById(R.id.store_item_detail_auction_countdown_text);
        mAuctionStartingBidHeader = findViewById(R.id.store_item_detail_auction_starting_bid_label);
        mAuctionBidDisclaimer = findViewById(R.id.store_item_detail_auction_disclaimer);
        mAuctionBidAmountInputEditText = findViewById(R.id.store_item_detail_auction_bid_amount_button);
        // Bid input is limited by DecimalDigitsInputFilter. The keyboard type then follows the
        // currency: whole numbers for points items, decimals for cash items. This matches
        // getBidAmount, whose result is rounded for points and kept as a float for cash.
        mAuctionBidAmountInputEditText.getEditText().setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        if (storeItem != null && storeItem.isPurchasableByPoints()) {
            mAuctionBidAmountInputEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mAuctionBidAmountInputEditText.getEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        mAuctionPlaceBidButton = findViewById(R.id.store_item_detail_auction_place_bid_button);
        mAuctionPlaceBidContainer = findViewById(R.id.store_item_detail_auction_place_bid_button_container);
        mAuctionGetMorePointsButton = findViewById(R.id.store_item_detail_auction_more_points_button);

        // The quantity sheet opens only when the item's quantity is known and is not 1. Quantities
        // above 5, and a quantity of 0, both cap the sheet at five choices. For example, 3 gives
        // choices 1 to 3, while 12 or 0 gives 1 to 5. A null or 1 quantity leaves the field inert.
        mQuantitySelector.setSelectorListener(new FormEditTextSelectorListener() {
            @Override
            public void onSelectorClicked(FormEditTextSelectorTypes selectorType) {
                if (mStoreItem != null && mStoreItem.quantity != null && mStoreItem.quantity != 1) {
                    if (mStoreItem.quantity > 5 || mStoreItem.quantity == 0)
                        openQuantitySelectorBottomSheet(5);
                    else
                        openQuantitySelectorBottomSheet(mStoreItem.quantity);
                }
            }
        });

        // Both callbacks first update the sheet's highlight and then wait 350 ms before dismissing
        // it. During that delay the user sees the row they tapped marked as selected. Only after
        // the dismissal is the quantity applied, or the custom-amount dialog opened.
        mCallback = new QuantitySelectorBottomSheet.QuantitySelectorBottomSheetCallback() {
            @Override
            public void clickedChoice(final String choice) {
                mQuantitySelectorBottomSheet.setSelectedText(choice);
                mQuantitySelectorBottomSheet.setCustomAsSelected(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mQuantitySelectorBottomSheet.dismiss();
                        // Runs after the delay, so the view model hears about the choice only once
                        // the sheet is gone.
                        userSelectedGivenQuantityAmount(choice);
                    }
                }, 350);
            }

            @Override
            public void clickedCustom() {
                mQuantitySelectorBottomSheet.setCustomAsSelected(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mQuantitySelectorBottomSheet.dismiss();
                        // The custom path does not touch mSelectedQuantity until the dialog
                        // returns an amount. Cancelling the dialog therefore keeps the previous
                        // quantity in the view model, even though the sheet last showed "custom"
                        // as selected.
                        StoreCustomAlertDialogs.showStoreCustomAmountAlertDialog(StoreItemDetailActivity.this, new StoreCustomAlertDialogs.StoreCustomAmountAlertDialogInterface() {
                            @Override
                            public void enteredCustomAmount(String customAmount) {
                                userEnteredCustomQuantityAmount(customAmount);
                            }
                        });
                    }
                }, 350);
            }
        };

        mQuantitySelectorBottomSheet = QuantitySelectorBottomSheet.getInstance();

        // Only one set of purchase controls gets listeners. Non-auction items wire Buy Now to the
        // view model. Auction items wire Place Bid and Get More Points. The unused buttons stay
        // without click handlers.
        if (!storeItem.isAuction()) {
            mBuyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mViewModel.openCheckout();
                }
            });
        } else {
            mAuctionPlaceBidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideKeyBoard(StoreItemDetailActivity.this, v);

                    // The keyboard is hidden before validation so that warning snackbars are not
                    // covered by it.
                    validateFieldsForBid();
                }
            });

            mAuctionGetMorePointsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideKeyBoard(StoreItemDetailActivity.this, v);

                    startActivity(PointsBundlesActivity.newIntent(StoreItemDetailActivity.this));
                }
            });
        }

        // Decides how a buy-now purchase continues once this broadcast arrives. The inline bottom
        // sheet is used only when shipping info exists, the item is priced in points, the point
        // balance is known, and the total cost is strictly below the balance. For example, 200
        // points times quantity 2 is 400. A balance of 500 shows the sheet, while a balance of
        // exactly 400, or any cash item, goes to ReviewOrderActivity instead.
        mBuyNowAvailableBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CheckoutInfo.getInstance().shippingInfo != null
                        && mStoreItem.isPurchasableByPoints()
                        && CheckoutUtils.getCurrentPoints() != null
                        && (mStoreItem.pricePoints * mStoreItem.selectedQuantity) < CheckoutUtils.getCurrentPoints()) {

                    BuyNowBottomSheet bottomSheet = new BuyNowBottomSheet(mStoreItem);
                    bottomSheet.setCallback(new BuyNowBottomSheet.Callback() {
                        @Override
                        public void handleSuccessfulOrderCreate(OrderInformation orderInformation) {
                            // A successful order replaces this screen with the receipt, so
                            // pressing back does not return to the item.
                            startActivity(OrderReceiptActivity.newIntent(StoreItemDetailActivity.this, orderInformation, true));
                            finish();
                        }

                        @Override
                        public void handleErrorNotification(String errorNotification) {
                            CustomSnackbarBuilder customSnackbarBuilder = new CustomSnackbarBuilder(StoreItemDetailActivity.this, mCoordinatorLayout);
                            customSnackbarBuilder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR);
                            customSnackbarBuilder.setMessage(errorNotification);
                            customSnackbarBuilder.create().show();
                        }

                        @Override
                        public void handleInfoNotification(String infoNotification) {
                            CustomSnackbarBuilder customSnackbarBuilder = new CustomSnackbarBuilder(StoreItemDetailActivity.this, mCoordinatorLayout);
                            customSnackbarBuilder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.INFO);
                            customSnackbarBuilder.setMessage(infoNotification);
                            customSnackbarBuilder.create().show();
                        }
                    });
                    // The sheet is shown through the activity's fragment manager, so its callbacks
                    // run while this activity is still alive to show snackbars on
                    // mCoordinatorLayout.
                    bottomSheet.show(getSupportFragmentManager(), "buyNowBottomSheet");
                } else {
                    startActivity(ReviewOrderActivity.newIntent(StoreItemDetailActivity.this));
                }
            }
        };

        // Registered through LocalBroadcastManager, so only broadcasts sent through the same
        // manager inside this process reach the receiver. Registration lasts until onDestroy,
        // which means the receiver also fires while the activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBuyNowAvailableBroadcastReceiver,
                new IntentFilter("com.dalrador.checkout.buy.now.available"));

        // After a bid is placed, the item is marked as bid on and pushed back through setData. The
        // view model then recomputes its LiveData, and the observers redraw the auction controls.
        // Items without a bids object are ignored.
        mAuctionBidPlacedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mStoreItem != null && mStoreItem.bids != null) {
                    mStoreItem.bids.membershipHasBid = true;
                    mViewModel.setData(mStoreItem);
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mAuctionBidPlacedBroadcastReceiver,
                new IntentFilter("com.dalrador.checkout.auction.bid.placed"));

        // mViewModel must exist before setData is called. The click listeners and receivers above
        // also dereference it, but only lazily, when they fire.
        initViewModel();

        mViewModel.setData(storeItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null checks keep teardown from failing if onCreate threw before the receivers were
        // created.
        if (mBuyNowAvailableBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    mBuyNowAvailableBroadcastReceiver);
        }

        if (mAuctionBidPlacedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    mAuctionBidPlacedBroadcastReceiver);
        }
    }

    private void openQuantitySelectorBottomSheet(int maxQuantity) {
        List<String> quantities = new ArrayList<>();

        // At most five fixed choices are offered
        int createFixedAmount = 5;

        // The cap applies even if a caller passes a larger maximum, so the sheet never lists more
        // than five fixed rows. Larger amounts have to go through the custom entry.
        if (maxQuantity > createFixedAmount)
            maxQuantity = createFixedAmount;

        // Labels are formatted with the default locale's integer format. The highlight text in
        // mSelectedQuantity must use the same format to match a row.
        for (int i = 1; i <= maxQuantity; i++)
            quantities.add(NumberFormat.getIntegerInstance(Locale.getDefault()).format(i));

        if (mSelectedQuantity == null)
            mSelectedQuantity = quantities.get(0);

        // Choices and callback are set again on every opening, because the sheet instance is
        // shared and the item's quantity limit may have changed.
        mQuantitySelectorBottomSheet.setChoices(quantities, mCallback);
        mQuantitySelectorBottomSheet.setSelectedText(mSelectedQuantity);
        mQuantitySelectorBottomSheet.setCustomAsSelected(mIsCustomQuantity);
        mQuantitySelectorBottomSheet.show(getSupportFragmentManager(), "store_quantity_selector_bottom_sheet");
    }

    /**
     * A fixed choice clears the custom flag, so the next opening highlights the chosen row instead
     * of the custom entry.
     */
    private void userSelectedGivenQuantityAmount(String selectedAmount) {
        this.mSelectedQuantity = selectedAmount;
        mIsCustomQuantity = false;

        mViewModel.setSelectedQuantity(selectedAmount);
    }

    /**
     * The custom amount is passed on as entered. This method does no range check against the
     * item's stock.
     */
    private void userEnteredCustomQuantityAmount(String customAmount) {
        this.mSelectedQuantity = customAmount;
        mIsCustomQuantity = true;

        mViewModel.setSelectedQuantity(customAmount);
    }

    private void initViewModel() {
        // Scoped to this activity through ViewModelProvider, so the same view model instance
        // survives configuration changes. It is replaced only when the activity is finally
        // destroyed.
        mViewModel = new ViewModelProvider(this).get(StoreItemDetailViewModel.class);
        mViewModel.setCallback(new StoreItemDetailViewModel.StoreItemDetailCallback() {
            @Override
            public String getString(int key, Object ... args) {
                // Lets the view model build display strings from resources, with format arguments,
                // without holding a Context itself.
                return getResources().getString(key, args);
            }

            @Override
            public void openCheckout(StoreItem storeItem, int quantity) {
                // initialize a fresh transaction
                CheckoutInfo.getInstance().emptyCart();
                if (CheckoutInfo.getInstance().storeItems == null) {
                    CheckoutInfo.getInstance().storeItems = new ArrayList<>();
                }
                CheckoutInfo.getInstance().storeItems.add(storeItem);

                // Auction and points items go straight to CheckoutUtils.prepareForCheckout. Only
                // cash buy-now items open CartActivity. The chosen quantity is copied onto the
                // item only for non-auction items, because auctions have no quantity.
                if(storeItem.isAuction()){
                    CheckoutUtils.prepareForCheckout(StoreItemDetailActivity.this);
                }else{
                    storeItem.selectedQuantity = quantity;

                    if(storeItem.isPurchasableByPoints()){
                        CheckoutUtils.prepareForCheckout(StoreItemDetailActivity.this);
                    }else{
                        startActivity(CartActivity.newIntent(StoreItemDetailActivity.this));
                    }
                }
            }
        });

        // Every observer below hangs off the activity found here. If none is found, no LiveData is
        // observed and the screen keeps only the layout's defaults.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(this);
        if (activity != null) {
            mViewModel.getData().observe(activity, new Observer<StoreItem>() {
                @Override
                public void onChanged(StoreItem storeItem) {
                    // Keeps the field copy in step with the view model, so later clicks and
                    // receivers act on the latest item rather than the one parsed in onCreate.
                    mStoreItem = storeItem;
                }
            });

            mViewModel.getPossibleQuantities().observe(activity, new Observer<ArrayList<String>>() {
                @Override
                public void onChanged(ArrayList<String> possibleQuantities) {
                }
            });

            mViewModel.getImageList().observe(activity, new Observer<List<StoreItem.Photo>>() {
                @Override
                public void onChanged(List<StoreItem.Photo> photos) {
                    // The strip is rebuilt from scratch on every emission. Photos without
                    // thumbnails are skipped, so they never appear in it.
                    mThumbnailListLayout.removeAllViews();
                    if (photos != null && photos.size() != 0) {
                        for (final StoreItem.Photo photo : photos) {
                            if (photo.thumbnails != null) {
                                RoundedImageView roundedImageView = new RoundedImageView(StoreItemDetailActivity.this);
                                // Sizes are in density-independent units scaled by
                                // Dalrador.mDensity. For example, at density 2 each thumbnail is
                                // 128 px square, with a 24 px right margin and an 8 px corner
                                // radius.
                                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams((int)(64 * Dalrador.mDensity), (int)(64 * Dalrador.mDensity));
                                layoutParams.setMargins(0, 0, (int)(12 * Dalrador.mDensity), 0);
                                roundedImageView.setLayoutParams(layoutParams);
                                roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                roundedImageView.setCornerRadius(4 * Dalrador.mDensity);

                                GlideApp.with(StoreItemDetailActivity.this)
                                        .load(photo.thumbnails.large)
                                        .override((int)(64 * Dalrador.mDensity))
                                        .priority(Priority.HIGH)
                                        .into(roundedImageView);

                                roundedImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap records the full-resolution original for the
                                        // large-image tap, and sends the large thumbnail URL to
                                        // the view model as the active image.
                                        mActiveFullResImage = photo.original;

                                        if (photo.thumbnails != null)
                                            mViewModel.setActiveImage(photo.thumbnails.large);

                                        // Clears the border on every thumbnail before bordering
                                        // the tapped one, so only one thumbnail is highlighted at
                                        // a time.
                                        for (int i = 0; i < mThumbnailListLayout.getChildCount(); i++) {
                                            if (mThumbnailListLayout.getChildAt(i) instanceof RoundedImageView) {
                                                RoundedImageView imageView = (RoundedImageView) mThumbnailListLayout.getChildAt(i);
                                                imageView.setBorderWidth(0);
                                            }
                                        }

                                        if (v instanceof RoundedImageView) {
                                            RoundedImageView selected = (RoundedImageView)v;
                                            selected.setBorderColor(getResources().getColor(R.color.black_800));
                                            selected.setBorderWidth(2 * Dalrador.mDensity);
                                        }
                                    }
                                });

                                // The first thumbnail added after the strip is cleared gets the
                                // selection border, so the border starts on the first photo that
                                // has thumbnails.
                                if (mThumbnailListLayout.getChildCount() == 0) {
                                    roundedImageView.setBorderColor(getResources().getColor(R.color.black_800));
                                    roundedImageView.setBorderWidth(2 * Dalrador.mDensity);
                                }

                                mThumbnailListLayout.addView(roundedImageView);
                            }
                        }
                    }
                }
            });

            mViewModel.getActiveImage().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    mActiveFullResImage = url;

                    // The current drawable serves as the placeholder, so the previous image stays
                    // visible until the new URL finishes loading.
                    GlideApp.with(StoreItemDetailActivity.this)
                            .load(url)
                            .placeholder(mLargeImage.getDrawable())
                            .priority(Priority.HIGH)
                            .into(mLargeImage);
                }
            });

            mViewModel.getActiveImageVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mLargeImageContainer.setVisibility(visibility); } });
            mViewModel.getName().observe(activity, new Observer<String>() { public void onChanged(String name) { mNameText.setText(name); } });
            mViewModel.getPricePointsText().observe(activity, new Observer<String>() { public void onChanged(String text) { mPricePointsText.setText(text); } });
            mViewModel.getAuctionEndDateTextVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionEndDateText.setVisibility(visibility); } });
            mViewModel.getAuctionCountdownContainerVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionCountdownContainer.setVisibility(visibility); } });
            mViewModel.getAuctionCountdownTextVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionCountdownText.setVisibility(visibility); } });
            mViewModel.getAuctionStartingBidHeaderVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionStartingBidHeader.setVisibility(visibility); } });
            mViewModel.getAuctionBidDisclaimerVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionBidDisclaimer.setVisibility(visibility); } });
            mViewModel.getAuctionBidAmountInputEditTextVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionBidAmountInputEditText.setVisibility(visibility); } });
            mViewModel.getAuctionPlaceBidButtonVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionPlaceBidButton.setVisibility(visibility); } });
            mViewModel.getAuctionPlaceBidButtonContainerVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionPlaceBidContainer.setVisibility(visibility); } });
            mViewModel.getAuctionGetMorePointsButtonVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mAuctionGetMorePointsButton.setVisibility(visibility); } });
            mViewModel.getSizeOptionsContainerVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mSizeOptionsContainer.setVisibility(visibility); } });
            mViewModel.getQuantitySelectorVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mQuantitySelector.setVisibility(visibility); } });
            mViewModel.getBuyNowButtonVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mBuyNowButton.setVisibility(visibility); } });
            // The quantity field shows a formatted resource string built from the view model's
            // integer, not the raw sheet label.
            mViewModel.getSelectedQuantity().observe(activity, new Observer<Integer>() { public void onChanged(Integer selectedQuantity) { mQuantitySelector.setText(getResources().getString(R.string.store__listing__quantity_placeholder, selectedQuantity)); } });
            mViewModel.getPriceCashText().observe(activity, new Observer<String>() { public void onChanged(String text) { mPriceCashText.setText(text); } });
            mViewModel.getPricePointsVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mPricePointsText.setVisibility(visibility); } });
            mViewModel.getPriceCashVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mPriceCashText.setVisibility(visibility); } });
            mViewModel.getThumbnailListLayoutVisibility().observe(activity, new Observer<Integer>() { public void onChanged(Integer visibility) { mThumbnailListLayout.setVisibility(visibility); } });

            mViewModel.getSizeOptions().observe(activity, new Observer<ArrayList<String>>() {
                @Override
                public void onChanged(final ArrayList<String> sizeOptions) {
                    // The row is rebuilt on each emission. Each size adds exactly one child, in
                    // list order, so child indices match the list indices that the selected-size
                    // observer compares against.
                    mSizeOptions.removeAllViews();
                    if (sizeOptions != null) {
                        for (final String size : sizeOptions) {
                            SizeOptionsView sizeOptionsView = new SizeOptionsView(StoreItemDetailActivity.this);
                            sizeOptionsView.setData(size, SizeOptionsViewModel.SizeOptionStatus.NORMAL);

                            if (size.equals("M")) {
                                sizeOptionsView.setData(size, SizeOptionsViewModel.SizeOptionStatus.DISABLED);
                            }

                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, (int)(12 * Dalrador.mDensity), 0);
                            sizeOptionsView.setLayoutParams(layoutParams);

                            sizeOptionsView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SizeOptionsView sizeOptionsView = (SizeOptionsView)v;
                                    if (sizeOptionsView.getStatus() != SizeOptionsViewModel.SizeOptionStatus.DISABLED) {
                                        // The index is looked up with indexOf when the tap
                                        // happens. If the list contains duplicate sizes, this
                                        // gives the first occurrence's index.
                                        mViewModel.setSelectedSize(sizeOptions.indexOf(size));
                                    }
                                }
                            });

                            mSizeOptions.addView(sizeOptionsView);
                        }
                    } else {
                        mSizeOptions.setVisibility(View.GONE);
                    }
                }
            });

            mViewModel.getSelectedSize().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    // Marks the child at the selected index and clears every other enabled child.
                    // Disabled children keep whatever selected state they already had.
                    for (int i = 0; i < mSizeOptions.getChildCount(); i++) {
                        if (mSizeOptions.getChildAt(i) instanceof SizeOptionsView) {
                            SizeOptionsView sizeOptionsView = (SizeOptionsView) mSizeOptions.getChildAt(i);
                            if (i == integer) {
                                sizeOptionsView.setSelected(true);
                            } else if (sizeOptionsView.getStatus() != SizeOptionsViewModel.SizeOptionStatus.DISABLED) {
                                sizeOptionsView.setSelected(false);
                            }
                        }
                    }
                }
            });

            mViewModel.getDescription().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mDescription.setExpandableText(text);
                }
            });

            mViewModel.getDescriptionVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mDescriptionContainer.setVisibility(visibility);
                }
            });

            mViewModel.getTagList().observe(activity, new Observer<ArrayList<String>>() {
                public void onChanged(ArrayList<String> tagList) {
                    // A null list returns early and leaves the previous tags and their visibility
                    // as they were. Any other list, including an empty one, replaces the views and
                    // makes the row visible.
                    if (tagList == null)
                        return;

                    mTagsList.removeAllViews();

                    for (final String tag: tagList) {
                        // A bold dot separator goes before every tag whose first occurrence is not
                        // at index 0. For ["a","b","c"] this gives "a · b · c". A repeat of the
                        // first tag gets no dot in front of it.
                        if (tagList.indexOf(tag) != 0) {
                            TextView separator = new TextView(StoreItemDetailActivity.this);
                            SpannableString dotStr = new SpannableString(getString(R.string.dot_divider));
                            dotStr.setSpan(new StyleSpan(Typeface.BOLD), 0, dotStr.length(), Spannable.SPAN_MARK_POINT);
                            separator.setText(dotStr, TextView.BufferType.SPANNABLE);
                            separator.setTextColor(getResources().getColor(R.color.green_500));
                            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins((int)(4 * Dalrador.mDensity), 0, (int)(4 * Dalrador.mDensity), 0);
                            separator.setLayoutParams(layoutParams);
                            mTagsList.addView(separator);
                        }

                        TextView textView = new TextView(StoreItemDetailActivity.this);
                        textView.setTextColor(getResources().getColor(R.color.green_500));
                        SpannableString str = new SpannableString(tag);
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, tag.length(), Spannable.SPAN_MARK_POINT);
                        textView.setText(str, TextView.BufferType.SPANNABLE);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tag opens a search for that tag's exact text.
                                startActivity(StoreSearchResultsActivity.newIntent(StoreItemDetailActivity.this, tag));
                            }
                        });

                        mTagsList.addView(textView);
                    }

                    mTagsList.setVisibility(View.VISIBLE);
                }
            });

            mViewModel.getEndDate().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mAuctionEndDateText.setText(s);
                }
            });

            mViewModel.getCountdown().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mAuctionCountdownText.setText(s);
                }
            });

            mViewModel.getQuantityEditTextVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    if (visibility == View.GONE) {
                        mQuantitySelector.setVisibility(View.VISIBLE);
                    } else {
                        mQuantitySelector.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private float getBidAmount() {
        // Returns 0 for a missing, empty or unparsable field. Callers treat 0 as "no bid entered",
        // so a bad entry shows the must-enter-bid warning rather than failing.
        if (mAuctionBidAmountInputEditText != null &&
                mAuctionBidAmountInputEditText.getText() != null &&
                mAuctionBidAmountInputEditText.getText().length() > 0) {
            try {
                return Float.parseFloat(mAuctionBidAmountInputEditText.getText());
            } catch (Exception ex) {
                DLog.d(TAG + ": getBidAmount: exception " + ex.getMessage());
            }
        }

        return 0;
    }

    private void validateFieldsForBid() {
        // Points auctions and cash auctions are checked against different minimums, chosen by the
        // item's currency. With no item loaded yet, the tap does nothing.
        if (mStoreItem == null)
            return;

        if(mStoreItem.isPurchasableByPoints()){
            validateFieldsForPointsBid();
        }else{
            validateFieldsForCashBid();
        }
    }

    /**
     * Runs only for an auction whose minimum and point balance are both loaded. For example, with
     * a minimum of 100 and a balance of 250: a bid of 0 warns that a bid is required, 80 marks the
     * field invalid and warns, 200 proceeds, and 300 opens the not-enough-points dialog with a
     * shortage of 50.
     */
    private void validateFieldsForPointsBid() {
        if (mViewModel == null ||
                mViewModel.getData() == null ||
                mViewModel.getData().getValue() == null ||
                !mViewModel.getData().getValue().isAuction())
            return;

        if(CheckoutUtils.getCurrentPoints() == null ){
            return;
        }

        // Points bids are whole numbers, so the float is rounded. An entry of 149.6 would count as
        // 150.
        int bidAmount = Math.round(getBidAmount());
        Integer minimumBid = mViewModel.getData().getValue().minimumPoints;

        Integer currentPoints = CheckoutUtils.getCurrentPoints();

        if (minimumBid == null || currentPoints == null) {
            return; // Not trying to validate/send a request if we didn't properly load minimum bids/membership/etc.
        }

        //Mark the input edittext text.
        if(mAuctionBidAmountInputEditText.isValid()) {
            //Only bother validating if we haven't already detected an issue.
            if (bidAmount < minimumBid) {
                mAuctionBidAmountInputEditText.setValid(false);
            }
        }

        //Process the input edittext text.
        if(bidAmount <= 0){
            buildWarningCustomSnackBar(R.string.store__auction__must_enter_bid_amount_title);
            return;
        }

        if (bidAmount < minimumBid) {
            buildWarningCustomSnackBar(R.string.store__auction__insufficient_minimum_bid_title);
            return; // Minimum bid amount not met!
        }


        // If current points are >= the bid amount, ok to place bid.
        // If current points are < the bid amount, need to buy points.
        if(bidAmount <= currentPoints) {
            proceedWithAuctionBid();
        }else{
            // In this branch the bid exceeds the balance, so the shortage is always at least 1.
            // The dialog offers the points-bundle screen instead of placing the bid.
            long shortageAmount = bidAmount - currentPoints;
            if(shortageAmount > 0) {
                StoreCustomAlertDialogs.showStoreNotEnoughPointsAlertDialog(this, shortageAmount, new StoreCustomAlertDialogs.StoreNotEnoughPointsAlertDialogInterface() {
                    @Override
                    public void clickedBuyMorePoints() {
                        startActivity(PointsBundlesActivity.newIntent(StoreItemDetailActivity.this));
                    }
                });
            }
        }
    }

    /**
     * Cash bids are compared as floats, without rounding. For example, with a minimum of 25.50, a
     * bid of 25.5 proceeds and 25.49 shows the insufficient-bid warning. Unlike the points path,
     * the user's balance is not checked.
     */
    private void validateFieldsForCashBid() {
        if (mViewModel == null ||
                mViewModel.getData() == null ||
                mViewModel.getData().getValue() == null ||
                !mViewModel.getData().getValue().isAuction())
            return;

        if (mViewModel.getData().getValue().minimumPrice == null) {
            return; // Not trying to validate/send a request if we didn't properly load minimum bids/membership/etc.
        }

        float bidAmount = getBidAmount();
        Float minimumBid = Float.valueOf(mViewModel.getData().getValue().minimumPrice);

        //Mark the input edittext text.
        if(mAuctionBidAmountInputEditText.isValid()) {
            //Only bother validating if we haven't already detected an issue.
            if (bidAmount < minimumBid) {
                mAuctionBidAmountInputEditText.setValid(false);
            }
        }

        //Process the input edittext text.
        if(bidAmount <= 0){
            buildWarningCustomSnackBar(R.string.store__auction__must_enter_bid_amount_title);
            return;
        }

        DLog.i("Comparing bid amound and minBid: " + bidAmount + ", " + minimumBid);
        if (bidAmount < minimumBid) {
            buildWarningCustomSnackBar(R.string.store__auction__insufficient_minimum_bid_title);
            return; // Minimum bid amount not met!
        }

        proceedWithAuctionBid();
    }

    private void buildWarningCustomSnackBar(int resourceMessage) {
        // Warnings are attached to the store_item_detail_parent_view view rather than
        // mCoordinatorLayout, and they carry a cancel button.
        CustomSnackbarBuilder customSnackbarBuilder = new CustomSnackbarBuilder(StoreItemDetailActivity.this, findViewById(R.id.store_item_detail_parent_view));
        customSnackbarBuilder.setMessage(resourceMessage);
        customSnackbarBuilder.setBackgroundColor(R.color.red_500);
        customSnackbarBuilder.setTextColor(R.color.white);
        customSnackbarBuilder.setHasCancelButton(true);
        customSnackbarBuilder.setDuration(-1);
        customSnackbarBuilder.create().show();
    }

    private void buildBidFinishedCustomSnackBar() {
        CustomSnackbarBuilder customSnackbarBuilder = new CustomSnackbarBuilder(StoreItemDetailActivity.this, findViewById(R.id.store_item_detail_parent_view));
        customSnackbarBuilder.setMessage(R.string.store__listing__buy_now_bid_success_title);
        customSnackbarBuilder.setBackgroundColor(R.color.black_800);
        customSnackbarBuilder.setIcon(R.drawable.ic_checkmark_24dp);
        customSnackbarBuilder.setTextColor(R.color.white);
        customSnackbarBuilder.setHasCancelButton(true);
        customSnackbarBuilder.setDuration(-1);
        customSnackbarBuilder.create().show();
    }

    /**
     * Parses the field text again rather than reusing getBidAmount. Validation has already passed,
     * so the text is a number greater than 0. Points bids are rounded the same way as in
     * validation, so the stored bidPoints equals the value that was checked.
     */
    private void proceedWithAuctionBid() {
        //Store the amount of the bid for later.
        if(mStoreItem.isPurchasableByPoints()){
            mStoreItem.bidPoints = Math.round(Float.valueOf(mAuctionBidAmountInputEditText.getText()));
        }else{
            mStoreItem.bidCash = Float.valueOf(mAuctionBidAmountInputEditText.getText());
        }
        //initialize a fresh transaction
        CheckoutInfo.getInstance().emptyCart();
        if (CheckoutInfo.getInstance().storeItems == null) {
            CheckoutInfo.getInstance().storeItems = new ArrayList<>();
        }
        CheckoutInfo.getInstance().storeItems.add(mStoreItem);
        CheckoutUtils.prepareForCheckout(StoreItemDetailActivity.this);
    }

    private HashMap<String, Object> getRequestParams() {
        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();

        HashMap<String, Object> params = new HashMap<>();

        if (checkoutInfo.paymentInfo != null) {
            // MARK: payment card
            params.put("stripe_card_id", checkoutInfo.paymentInfo.id);
        }

        if (checkoutInfo.shippingInfo != null) {
            // MARK: shipping name
            params.put("shipping_full_name", checkoutInfo.shippingInfo.fullName);

            // MARK: shipping address_line_1
            params.put("shipping_address", checkoutInfo.shippingInfo.addressLine1);

            // MARK: shipping address_line_2
            if (checkoutInfo.shippingInfo.addressLine2 != null &&
                    !checkoutInfo.shippingInfo.addressLine2.isEmpty()) {
                params.put("shipping_address_2", checkoutInfo.shippingInfo.addressLine2);
            }

            // MARK: shipping city
            params.put("shipping_city", checkoutInfo.shippingInfo.city);

            // MARK: shipping state
            params.put("shipping_state", checkoutInfo.shippingInfo.state);

            // MARK: shipping zip
            params.put("shipping_zip", checkoutInfo.shippingInfo.zip);

            // MARK: shipping country
            params.put("shipping_country", checkoutInfo.shippingInfo.country);
        }

        if (checkoutInfo.storeItems != null &&
                checkoutInfo.storeItems.size() > 0 &&
                checkoutInfo.storeItems.get(0) != null) {
            // MARK: item quantity
            params.put("quantity", checkoutInfo.storeItems.get(0).selectedQuantity);
        }

        return params;
    }
}
