/*
 * Shows the user's saved billing cards and lets them pick one for checkout, add a new card, or
 * manage a card through a bottom sheet. onCreate wires the views and the bottom-sheet callbacks,
 * then getSavedCards fetches the cards and renderSavedCards builds one UpdatePaymentMethodCardView
 * per card. Tapping a card sets mSelectedCard. Save writes that card into the shared CheckoutInfo
 * singleton and finishes with RESULT_OK. Deleting a card or changing the default updates the
 * already-rendered views in place rather than refetching.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.interfaces.PaymentMethodCardViewBottomSheetListener;
import com.dalrador.androidnative.checkout.interfaces.PaymentMethodSelectedListener;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.PaymentInformation;
import com.dalrador.androidnative.checkout.views.PaymentMethodCardViewBottomSheet;
import com.dalrador.androidnative.checkout.views.UpdatePaymentMethodCardView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.BillingUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.core.views.OverlayLoader;

import okhttp3.Headers;

public class UpdatePaymentMethodActivity extends BaseDalradorActivity {

    private LinearLayout mSavedCardsContainer;
    private LinearLayout mSavedCardsSection;
    private TextView mSavedCardsNoContentView;

    /**
     * Set while the options bottom sheet is opening, so a second tap within 500 ms does not show
     * it again. A delayed Handler in onContentOptionsSelected resets it.
     */
    private boolean mOpeningBottomSheet = false;

    private LinearLayout mSavedCardsLoadingCardsView;

    private PaymentMethodCardViewBottomSheet mPaymentMethodCardViewBottomSheet;

    private OverlayLoader mOverlayLoader;

    private CustomFrameLayout mAddNewCardLayout;
    private CustomFrameLayout mChangePaymentMethodLayout;
    private CustomFrameLayout mSaveButton;

    /**
     * The card the user last tapped. Only onCardSelected sets it, and deleting that card clears
     * it. Highlighting the checkout's current card in renderSavedCards does not set it, so Save
     * reports that no card is selected until one is tapped.
     */
    private BillingCard mSelectedCard;

    public static Intent newIntent(Context context) {
        return new Intent(context, UpdatePaymentMethodActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_update_payment_activity);

        setSupportActionBar(toolbar);

        mAddNewCardLayout = (CustomFrameLayout) findViewById(R.id.update_payment_method_add_new_card_layout);
        mChangePaymentMethodLayout = (CustomFrameLayout) findViewById(R.id.update_payment_method_change_payment_method_layout);
        mSaveButton = (CustomFrameLayout) findViewById(R.id.update_payment_info_save_button_container);

        mSavedCardsContainer = (LinearLayout) findViewById(R.id.update_payment_info_saved_cards_container);
        mSavedCardsSection = (LinearLayout) findViewById(R.id.update_payment_info_saved_card_section);
        mSavedCardsLoadingCardsView = (LinearLayout) findViewById(R.id.update_payment_info_saved_cards_loading_view);
        mSavedCardsNoContentView = (TextView) findViewById(R.id.update_payment_info_saved_cards_no_content_view);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.update_payment_info_overlay_loader);

        // A single bottom sheet instance serves every card; onContentOptionsSelected replaces its
        // data before each show.
        mPaymentMethodCardViewBottomSheet = PaymentMethodCardViewBottomSheet.newInstance();
        mPaymentMethodCardViewBottomSheet.setPaymentMethodCardViewBottomSheetListener(new PaymentMethodCardViewBottomSheetListener() {
            @Override
            public void onPaymentMethodDeleted(BillingCard card) {
                final int childCount = mSavedCardsContainer.getChildCount();

                // Finds the view whose card id matches the deleted card. Views without data are
                // skipped because their id cannot be compared.
                for (int i = 0; i < childCount; i++) {
                    View child = mSavedCardsContainer.getChildAt(i);

                    if (child instanceof UpdatePaymentMethodCardView) {
                        UpdatePaymentMethodCardView v = (UpdatePaymentMethodCardView) child;

                        if (v.getData() != null) {
                            if (v.getData().id.equals(card.id)) {
                                mSavedCardsContainer.removeView(v);

                                // Clears the pending choice if it was the deleted card, so Save
                                // cannot submit a card that no longer exists.
                                if (mSelectedCard != null && mSelectedCard.id.equals(card.id)) {
                                    mSelectedCard = null;
                                }

                                if (mSavedCardsContainer.getChildCount() == 0) {
                                    mSavedCardsNoContentView.setVisibility(View.VISIBLE);
                                }

                                // Stops at the first match; after removeView the container is one
                                // child shorter than the childCount captured above.
                                break;
                            }
                        }
                    }

                }

                // The deletion is broadcast locally even when no matching view was found, with the
                // card serialized to JSON under the "data" extra.
                Intent intent = new Intent("com.dalrador.checkout.billing.card.deleted");

                intent.putExtra("data", Dalrador.mGson.toJson(card));

                LocalBroadcastManager.getInstance(UpdatePaymentMethodActivity.this).sendBroadcast(intent);

                // Dismisses the sheet and hides the loader that the sheet showed through
                // showLoader.
                mPaymentMethodCardViewBottomSheet.dismiss();
                mOverlayLoader.hide();
            }

            @Override
            public void onPaymentMethodDefaultChanged(BillingCard card) {
                final int childCount = mSavedCardsContainer.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View child = mSavedCardsContainer.getChildAt(i);

                    if (child instanceof UpdatePaymentMethodCardView) {
                        UpdatePaymentMethodCardView v = (UpdatePaymentMethodCardView) child;

                        // Each view with data is set, so only the matching card ends up marked
                        // default; views without data keep their current state.
                        if (v.getData() != null) {
                            if (v.getData().id.equals(card.id)) {
                                v.setIsDefault(true);
                            }
                            else {
                                v.setIsDefault(false);
                            }
                        }
                    }
                }

                mPaymentMethodCardViewBottomSheet.dismiss();
                mOverlayLoader.hide();
            }

            @Override
            public void showLoader() {
                mOverlayLoader.show();
            }

            @Override
            public void hideLoader() {
                mOverlayLoader.hide();
            }
        });

        mAddNewCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the new-card screen for a result; onActivityResult passes its RESULT_OK
                // on to this screen's caller.
                startActivityForResult(PaymentInformationActivity.newIntent(UpdatePaymentMethodActivity.this), RequestCodes.UPDATE_PAYMENT_INFO.getCode());
            }
        });

        mChangePaymentMethodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so its outcome never reaches onActivityResult
                // here.
                startActivity(PaymentMethodSelectActivity.newIntent(UpdatePaymentMethodActivity.this));
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedCard != null) {

                    // An expired card is rejected with a toast and the screen stays open.
                    if (BillingUtils.isCardExpired(mSelectedCard)) {
                        Toast.makeText(UpdatePaymentMethodActivity.this, R.string.checkout__update_payment__card_expired_select_new_message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        final PaymentInformation info = new PaymentInformation(mSelectedCard);

                        // The caller sees the change through the shared CheckoutInfo rather than
                        // through result extras.
                        CheckoutInfo.getInstance().paymentInfo = info;

                        setResult(RESULT_OK);
                        finish();
                    }
                }
                else {
                    Toast.makeText(UpdatePaymentMethodActivity.this, R.string.checkout__update_payment__no_card_selected_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        getSavedCards();
    }

    private void getSavedCards() {
        // The loading view is hidden by renderSavedCards on success or by onFailureCompletion
        // otherwise.
        mSavedCardsLoadingCardsView.setVisibility(View.VISIBLE);

        Request.get(UpdatePaymentMethodActivity.this, "https://mobileapi.vendor.example/v3.1.0/settings/billing/cards/", null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Expects a JSON array of cards; an empty array leads to the no-content text.
                BillingCard[] cards = Dalrador.mGson.fromJson(responseString, BillingCard[].class);

                renderSavedCards(cards);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("onFailure for getSavedCards: " + responseString);
            }

            @Override
            protected void onFailureCompletion() {
                mSavedCardsLoadingCardsView.setVisibility(View.GONE);
            }
        });
    }

    private void renderSavedCards(BillingCard[] cards) {
        // Removes the old views first, so a later render replaces the list instead of appending to
        // it.
        mSavedCardsContainer.removeAllViews();

        if (cards.length > 0) {
            CheckoutInfo info = CheckoutInfo.getInstance();
            // Stays null when no payment info is set; card.id.equals(null) is then false, so no
            // card is highlighted.
            String selectedCardId = null;

            if (info.paymentInfo != null) {
                selectedCardId = info.paymentInfo.id;
            }

            mSavedCardsNoContentView.setVisibility(View.GONE);

            // One listener is shared by all card views, so every callback reaches the same
            // container and fields.
            PaymentMethodSelectedListener listener = new PaymentMethodSelectedListener() {
                @Override
                public void onCardSelected(BillingCard card) {
                    mSelectedCard = card;

                    final int childCount = mSavedCardsContainer.getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        View child = mSavedCardsContainer.getChildAt(i);

                        if (child instanceof UpdatePaymentMethodCardView) {
                            UpdatePaymentMethodCardView v = (UpdatePaymentMethodCardView) child;

                            if (v.getData() != null) {
                                // The tapped card's view is left unchanged here, while every other
                                // view, including ones without data, is deselected. Example: with
                                // cards A, B and C shown and B tapped, mSelectedCard becomes B and
                                // A and C get setCardSelected(false).
                                if (!v.getData().id.equals(card.id)) {
                                    v.setCardSelected(false);
                                }
                            } else {
                                v.setCardSelected(false);
                            }
                        }
                    }
                }

                @Override
                public void onContentOptionsSelected(BillingCard card) {
                    if (!mOpeningBottomSheet) {
                        mOpeningBottomSheet = true;

                        // Data is set before show so the sheet opens on the tapped card.
                        mPaymentMethodCardViewBottomSheet.setData(card);

                        mPaymentMethodCardViewBottomSheet.show(getSupportFragmentManager(), "payment_method_card_view_bottom_sheet");

                        // Ignore repeated taps while the bottom sheet is opening
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mOpeningBottomSheet = false;
                            }
                        }, 500);
                    }
                }
            };

            for (BillingCard card : cards) {
                UpdatePaymentMethodCardView paymentMethodCardView = new UpdatePaymentMethodCardView(UpdatePaymentMethodActivity.this);
                paymentMethodCardView.setData(card);

                paymentMethodCardView.setPaymentMethodSelectedListener(listener);

                if (card.id.equals(selectedCardId)) {
                    paymentMethodCardView.setCardSelected(true);
                }

                mSavedCardsContainer.addView(paymentMethodCardView);
            }
        }
        else {
            mSavedCardsNoContentView.setVisibility(View.VISIBLE);
        }

        mSavedCardsLoadingCardsView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on; cancelling card entry leaves this screen open.
        if (resultCode == RESULT_OK) {
            RequestCodes requestCodeEnum = RequestCodes.fromInt(requestCode);

            // fromInt can return null for a code it does not map, and that case is skipped.
            if (requestCodeEnum != null) {
                switch (requestCodeEnum) {
                    case UPDATE_PAYMENT_INFO:
                        // After a new card is saved, this screen also finishes with RESULT_OK
                        // without touching mSelectedCard or CheckoutInfo.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        }
    }
}
