/*
 * Loads the saved cards once on creation and again after each successful default-card change, and
 * renders them through one list shared with the adapter. renderData refills mDataset with a header
 * string followed by BillingCard objects, and then tells the adapter to redraw. The overlay loader
 * is shown before every request and hidden on success or in onFailureCompletion. A failed load
 * shows inline text and a failed default change shows an error snackbar; both report the server
 * body as extra data.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.BillingCardsRecyclerAdapter;
import com.dalrador.androidnative.base.fragments.BillingCardsPaymentMethodBottomSheet;
import com.dalrador.androidnative.checkout.interfaces.PaymentMethodSelectedListener;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.interfaces.CustomBottomSheetOptionsSelectedListener;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * The member's saved payment cards under one header row. The endpoint answers with a bare array of
 * cards. A card's options button opens BillingCardsPaymentMethodBottomSheet, whose listener makes
 * that card the default one; the list is then read again.
 */
public class BillingCardsActivity extends BaseDalradorActivity {

    /**
     * Mixed-type list held by reference in the adapter. When any cards exist, index 0 is the
     * header string and the BillingCard items follow. Every change to it must be followed by a
     * notify call.
     */
    private ArrayList<Object> mDataset = new ArrayList<>();
    private BillingCardsRecyclerAdapter mAdapter;
    private OverlayLoader mOverlayLoader;
    private TextView mNoContentText;
    private FrameLayout mParentView;

    public static Intent newIntent(Context context) {
        return new Intent(context, BillingCardsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_cards);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_billing_cards_activity));

        mOverlayLoader = findViewById(R.id.billing_cards_overlay_loader);
        mNoContentText = findViewById(R.id.billing_cards_no_content_text);
        mParentView = findViewById(R.id.billing_cards_parent_view);

        RecyclerView recyclerView = findViewById(R.id.billing_cards_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BillingCardsRecyclerAdapter(mDataset);
        // Only the options-button callback does anything; it opens the option sheet for that row's
        // card.
        mAdapter.setBottomSheetListener(new PaymentMethodSelectedListener() {
            @Override
            public void onCardSelected(BillingCard card) {
            }

            @Override
            public void onContentOptionsSelected(BillingCard card) {
                showPaymentMethodBottomSheet(card);
            }
        });
        recyclerView.setAdapter(mAdapter);

        getData();
    }

    private void getData() {
        mOverlayLoader.show();

        // No query parameters are sent, and the body is parsed as a bare BillingCard array rather
        // than a wrapped response.
        Request.get(this, Endpoints.getBillingCards, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                renderData(Dalrador.mGson.fromJson(response, BillingCard[].class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The no-content view doubles as the error message. mDataset is not cleared here,
                // so cards from an earlier successful load stay in the list above it.
                mNoContentText.setText(R.string.billing_cards_get_error);
                mNoContentText.setVisibility(View.VISIBLE);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the billing cards"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Rebuilds the list from scratch. For two cards the list becomes [header, card1, card2], three
     * items. For a null or empty array it stays empty and the no-content text is shown instead.
     */
    private void renderData(BillingCard[] cards) {
        mDataset.clear();

        if (cards != null && cards.length > 0) {
            mDataset.add(getResources().getString(R.string.billing_cards_saved_cards_header));
            Collections.addAll(mDataset, cards);
            mNoContentText.setVisibility(View.GONE);
        } else {
            mNoContentText.setText(R.string.billing_cards_no_content);
            mNoContentText.setVisibility(View.VISIBLE);
        }

        // A full redraw is used because both the item count and whether the header exists can
        // change.
        mAdapter.notifyDataSetChanged();
    }

    private void showPaymentMethodBottomSheet(BillingCard card) {
        BillingCardsPaymentMethodBottomSheet bottomSheet = BillingCardsPaymentMethodBottomSheet.newInstance();
        bottomSheet.setData(card);
        bottomSheet.setCustomBottomSheetListener(new CustomBottomSheetOptionsSelectedListener() {
            @Override
            public void onOptionSelected(Object data) {
                // The sheet hands back a plain Object, and anything that is not a BillingCard is
                // ignored.
                if (data instanceof BillingCard) {
                    setDefaultCard((BillingCard) data);
                }
            }
        });
        bottomSheet.show(getSupportFragmentManager(), "billing_card_options");
    }

    /**
     * Only the card id is sent. On success the list is reloaded through getData, which shows the
     * loader again and hides it when that reload finishes.
     */
    private void setDefaultCard(BillingCard card) {
        mOverlayLoader.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("card_id", card.id);

        Request.post(this, Endpoints.updateDefaultBillingCard, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                getData();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // A failed change leaves the list as it is and only signals through a snackbar
                // anchored on the parent view.
                new CustomSnackbarBuilder(BillingCardsActivity.this, mParentView)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                        .setMessage(R.string.common__action_failed_snackbar_title)
                        .create()
                        .show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error setting the default billing card"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }
}
