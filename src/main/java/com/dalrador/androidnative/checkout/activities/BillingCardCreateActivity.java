/*
 * Reads the publishable key from its intent, finds the form fields, and validates them all when
 * the save button is tapped. Only a valid form leads to a card token request. An overlay loader
 * covers the form while the request runs and is hidden on both outcomes. On error the user stays
 * on the screen with a snackbar, and the message is logged.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;

/**
 * Collects card details and exchanges them for a card token with the publishable key the caller
 * passes. On success it returns RESULT_OK with the card as JSON under "data" and the token id
 * under "stripe_token"; the card itself is not saved here.
 */
public class BillingCardCreateActivity extends BaseDalradorActivity {

    /**
     * Shared by newIntent and onCreate, so both must use the same key.
     */
    private static final String KEY_PUBLISHABLE_KEY = "publishable_key";

    private String mPublishableKey;

    private FormEditText mNameOnCardFormEditText;
    private FormEditText mCardNumberFormEditText;
    private FormEditText mCvcFormEditText;
    private FormEditText mExpiryMonthFormEditText;
    private FormEditText mExpiryYearFormEditText;
    private TextView mFillOutRequiredFieldsErrorText;
    private OverlayLoader mOverlayLoader;
    private View mParentView;

    /**
     * The result reaches the caller only if the caller starts this intent for a result.
     */
    public static Intent newIntent(Context context, String publishableKey) {
        Intent intent = new Intent(context, BillingCardCreateActivity.class);
        intent.putExtra(KEY_PUBLISHABLE_KEY, publishableKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_card_create);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_billing_card_create_activity));

        // getStringExtra returns null when the extra is absent, and the key is passed to Stripe
        // unchanged.
        mPublishableKey = getIntent().getStringExtra(KEY_PUBLISHABLE_KEY);

        mParentView = findViewById(R.id.billing_card_create_parent_view);
        mNameOnCardFormEditText = findViewById(R.id.billing_card_create_name_on_card_form_edit_text);
        mCardNumberFormEditText = findViewById(R.id.billing_card_create_card_number_form_edit_text);
        mCvcFormEditText = findViewById(R.id.billing_card_create_cvc_form_edit_text);
        mExpiryMonthFormEditText = findViewById(R.id.billing_card_create_expiration_month_form_edit_text);
        mExpiryYearFormEditText = findViewById(R.id.billing_card_create_expiration_year_form_edit_text);
        mFillOutRequiredFieldsErrorText = findViewById(R.id.billing_card_create_fill_out_required_fields_error_text);
        mOverlayLoader = findViewById(R.id.billing_card_create_overlay_loader);

        CustomFrameLayout saveButtonContainer = findViewById(R.id.billing_card_create_save_button_container);
        saveButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFormAndSave();
            }
        });
    }

    /**
     * Every field is checked so each one shows its own state. The month must be 1 to 12 and the
     * expiry must not be before the current month.
     */
    private void validateFormAndSave() {
        // Starts from the name field and never stops early, so every later isValid call still runs
        // and marks its own field.
        boolean isValid = mNameOnCardFormEditText.isValid();
        if (!mCardNumberFormEditText.isValid()) {
            isValid = false;
        }
        if (!mCvcFormEditText.isValid()) {
            isValid = false;
        }

        // Both are parsed before the checks. Blank or non-numeric text gives null, which fails the
        // checks below.
        Integer month = parseInteger(mExpiryMonthFormEditText.getText());
        Integer year = parseInteger(mExpiryYearFormEditText.getText());
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the entered month is one-based.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        // For example, "13" fails because 13 > 12 and "0" fails because 0 < 1. Either way the
        // month field is marked invalid even if its own check passed.
        if (!mExpiryMonthFormEditText.isValid() || month == null || month < 1 || month > 12) {
            mExpiryMonthFormEditText.setValid(false);
            isValid = false;
        }
        // A past year marks the year field. A current year with an earlier month marks only the
        // month: with currentMonth 3, an entered month of 2 fails since 2 < 3. The month != null
        // test avoids unboxing a null.
        if (!mExpiryYearFormEditText.isValid() || year == null || year < currentYear) {
            mExpiryYearFormEditText.setValid(false);
            isValid = false;
        } else if (month != null && year == currentYear && month < currentMonth) {
            mExpiryMonthFormEditText.setValid(false);
            isValid = false;
        }

        if (isValid) {
            mFillOutRequiredFieldsErrorText.setVisibility(View.GONE);
            // isValid can only be true here if both values parsed, so unboxing month and year to
            // int cannot hit null.
            createCardToken(month, year);
        } else {
            mFillOutRequiredFieldsErrorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims surrounding whitespace, so " 07 " gives 7. Null or non-numeric text gives null instead
     * of throwing.
     */
    private static Integer parseInteger(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void createCardToken(int month, int year) {
        mOverlayLoader.show();

        // A new client is built for each attempt, using the key passed by the caller.
        Stripe stripe = new Stripe(this, mPublishableKey);
        // Card number and CVC are passed exactly as entered. The name is added through the
        // builder.
        Card card = new Card.Builder(mCardNumberFormEditText.getText(), month, year, mCvcFormEditText.getText())
                .name(mNameOnCardFormEditText.getText())
                .build();
        stripe.createCardToken(card, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token result) {
                mOverlayLoader.hide();

                // The card returned with the token is wrapped in the app's BillingCard model so it
                // can be sent back as JSON.
                BillingCard billingCard = new BillingCard(result.getCard());
                Intent data = new Intent();
                data.putExtra("data", Dalrador.mGson.toJson(billingCard));
                data.putExtra("stripe_token", result.getId());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(Exception e) {
                // The loader is hidden first on both paths so the form can be used again.
                mOverlayLoader.hide();
                DLog.e("There was an error creating a card token: " + e.getMessage());
                new CustomSnackbarBuilder(BillingCardCreateActivity.this, mParentView)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                        .setMessage(com.dalrador.androidnative.core.R.string.common__action_failed_snackbar_title)
                        .create().show();
            }
        });
    }
}
