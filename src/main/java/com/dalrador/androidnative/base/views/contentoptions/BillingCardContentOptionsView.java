/*
 * Lists up to two actions for a saved billing card and sends each one as a POST. The set-default
 * row appears only for a card that is neither default nor expired, as BillingUtils judges it. The
 * delete row always appears and asks for confirmation first. The card parsed from params is shared
 * by all steps, and showLoadingOnCard broadcasts it with its busy flag as
 * com.dalrador.checkout.billing.card.updated around each request. The sheet closes as soon as a
 * request is sent.
 */
package com.dalrador.androidnative.base.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.BillingUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.core.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * Options sheet for one saved billing card: make it the default (unless it already is or has
 * expired) and delete it. Results reach the card screens through local broadcasts carrying the
 * card as JSON.
 */
public class BillingCardContentOptionsView extends ContentOptionsView {
    /**
     * Weak, so the sheet does not hold the host activity; only this wrapper's presence is checked
     * before broadcasting.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Stays null if params lack "content"; then no rows appear at all, not even delete.
     */
    private BillingCard mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, String> mParams;

    /**
     * Context-only constructor sets nothing and builds no rows.
     */
    public BillingCardContentOptionsView(Context context) {
        super(context);
    }

    public BillingCardContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, String> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        if (mParams != null && mParams.containsKey("content")) {
            // Parsed with the app's shared Gson instance; a missing map or key leaves mData null.
            mData = Dalrador.mGson.fromJson(mParams.get("content"), BillingCard.class);
        }

        if (mData != null) {
            createOptionViews();
        }
    }

    private void createOptionViews() {
        // For example, a default card, or a non-default card that has expired, gets only the
        // delete row.
        if (!mData.isDefault && !BillingUtils.isCardExpired(mData)) {
            ContentOptionView setDefaultView = new ContentOptionView(mFragment.getContext());
            setDefaultView.setTitle(getContext().getString(R.string.content_options_set_default_card));
            setDefaultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultCard();
                }
            });
            addView(setDefaultView);
        }

        ContentOptionView deleteView = new ContentOptionView(mFragment.getContext());
        deleteView.setTitle(getContext().getString(R.string.content_options_delete_card));
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteCardDialog();
            }
        });
        addView(deleteView);
    }

    private void setDefaultCard() {
        showLoadingOnCard(true);

        HashMap<String, Object> params = new HashMap<>();
        // The request body holds just the card id under "card_id".
        params.put("card_id", mData.id);

        Request.post(getContext(), Endpoints.updateDefaultBillingCard, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Set before the loading-off broadcast, so that broadcast already carries this
                // card as default. Other cards' flags are not changed here.
                mData.isDefault = true;
                showLoadingOnCard(false);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(BillingCardContentOptionsView.this.getContext(), R.string.common__action_failed_snackbar_title, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error setting the default billing card."), tags);
            }

            @Override
            protected void onFailureCompletion() {
                // Clears the busy flag after a failure; success clears it in onSuccess.
                showLoadingOnCard(false);
            }
        });

        mFragment.dismiss();
    }

    private void showDeleteCardDialog() {
        new AlertDialog.Builder(mFragment.getContext())
        .setTitle(R.string.billing_cards__delete_alert_title)
        .setMessage(R.string.billing_cards__delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteCard();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void deleteCard() {
        showLoadingOnCard(true);

        // The card id goes into the endpoint path, so no body is sent.
        Request.post(getContext(), Endpoints.deleteBillingCreditCard(mData.id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Card screens learn of the removal from this broadcast, which carries the card as
                // JSON.
                if (mActivity != null) {
                    Intent cardDeleted = new Intent("com.dalrador.checkout.billing.card.deleted");
                    cardDeleted.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(BillingCardContentOptionsView.this.getContext()).sendBroadcast(cardDeleted);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(BillingCardContentOptionsView.this.getContext(), R.string.common__action_failed_snackbar_title, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error deleting the billing card."), tags);
            }

            @Override
            protected void onFailureCompletion() {
                showLoadingOnCard(false);
            }
        });

        mFragment.dismiss();
    }

    /**
     * Tells screens showing this card that an option action started or ended; the card's
     * default flag travels with it.
     */
    private void showLoadingOnCard(boolean show) {
        // Either being null means there is nothing to report, e.g. after the context-only
        // constructor.
        if (mActivity == null || mData == null) {
            return;
        }

        Intent cardUpdated = new Intent("com.dalrador.checkout.billing.card.updated");
        // Mutates the shared card, so the flag also appears in any later broadcast of it.
        mData.setPerformingContentOptionsAction(show);
        cardUpdated.putExtra("data", Dalrador.mGson.toJson(mData));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(cardUpdated);
    }
}
