/*
 * Collects card details and a billing address, checks them, turns the card into a Stripe token and
 * passes the result to a view model that saves the payment information. onCreate builds the views
 * and the selector drawer in initViews, wires the view model and its callbacks in initViewModel,
 * then seeds the view model from the CheckoutInfo singleton when it already holds payment info.
 * Tapping save runs validateFormAndSave, which copies the form values into the view model and
 * calls createStripeToken. When the token arrives, updatePaymentInformation leads to the
 * callbacks, which store the result in CheckoutInfo and finish with a result for the caller.
 * Expiry month, expiry year and country are picked from one shared right-hand drawer, and their
 * codes are kept in fields for the checks and for the token.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.interfaces.PaymentInformationActivityCallbacks;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.PaymentInformation;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.checkout.viewmodels.PaymentInformationActivityViewModel;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.enums.CheckoutSelectorTypes;
import com.dalrador.androidnative.core.enums.FormEditTextSelectorTypes;
import com.dalrador.androidnative.core.interfaces.CheckoutSelectorRightDrawerCallbackListener;
import com.dalrador.androidnative.core.interfaces.FormEditTextSelectorListener;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.models.SelectorItem;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.CheckoutSelectorRightDrawer;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;

public class PaymentInformationActivity extends BaseDalradorActivity {

    /**
     * Plain launch: mIsFirstUseFlow stays false, so the normal window title is used and no review
     * screen follows a save.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, PaymentInformationActivity.class);
    }

    /**
     * Launch variant that carries the first-use flag. When it is true, onCreate shows the step-2
     * title and a successful save also starts ReviewOrderActivity before finishing.
     */
    public static Intent newIntent(Context context, boolean isFirstUseFlow) {
        Intent intent = new Intent(context, PaymentInformationActivity.class);
        intent.putExtra(KEY_IS_FIRST_USE_FLOW, isFirstUseFlow);
        return intent;
    }

    /**
     * Extra key shared by newIntent and onCreate; both must use the same key for the flag to reach
     * the activity.
     */
    private static final String KEY_IS_FIRST_USE_FLOW = "is_first_use_flow";

    private DrawerLayout mDrawerLayout;
    private CheckoutSelectorRightDrawer mRightDrawer;
    private FormEditText mNameOnCardFormEditText;
    private FormEditText mCardNumberFormEditText;
    private FormEditText mCvcFormEditText;
    private FormEditText mExpiryMonthFormEditText;
    private FormEditText mExpiryYearFormEditText;
    private FormEditText mFullNameFormEditText;
    private FormEditText mAddressLine1FormEditText;
    private FormEditText mAddressLine2FormEditText;
    private FormEditText mCityFormEditText;
    private FormEditText mStateFormEditText;
    private FormEditText mZipCodeFormEditText;
    private FormEditText mCountryFormEditText;
    private AppCompatCheckBox mSameAsShippingCheckBox;
    private AppCompatCheckBox mSaveBillingInfoCheckbox;
    private LinearLayout mBillingAddressContainer;
    private OverlayLoader mOverlayLoader;
    private TextView mFillOutRequiredFieldsErrorText;
    private PaymentInformationActivityViewModel mViewModel;
    /**
     * Codes, not display names, of the items picked in the right drawer, and null until the user
     * picks one. The month and year codes are parsed as integers, both during the checks and when
     * the Stripe card is built.
     */
    private String mSelectedMonth;
    private String mSelectedYear;
    private String mSelectedCountry;

    private boolean mIsFirstUseFlow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_information);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_payment_information_activity));
        // The default is overwritten only when the extra is present, so a launch through the
        // one-argument newIntent keeps false.
        if (getIntent().hasExtra(KEY_IS_FIRST_USE_FLOW)) {
            mIsFirstUseFlow = getIntent().getBooleanExtra(KEY_IS_FIRST_USE_FLOW, false);
        }
        if (getSupportActionBar() != null) {
            if (mIsFirstUseFlow) {
                getSupportActionBar().setTitle(getResources().getString(R.string.checkout__payment_information__step_2_window_title));
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.checkout__payment_information__window_title));
            }
        }
        initViews();
        initViewModel();
        // Seeds the view model with payment info saved earlier. This must come after
        // initViewModel, because mViewModel is still null before it.
        CheckoutInfo checkout = CheckoutInfo.getInstance();
        if (checkout.paymentInfo != null) {
            mViewModel.setData(checkout.paymentInfo);
        }
    }

    private void initViews() {
        mDrawerLayout = findViewById(R.id.payment_info_drawer_layout);
        mRightDrawer = findViewById(R.id.payment_info_right_drawer_layout);
        // The drawer is sized to three quarters of the display width and pinned to the end edge.
        // For example, a screen 1080 px wide gives a drawer 810 px wide.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (int) (displaymetrics.widthPixels * 0.75);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mRightDrawer.getLayoutParams();
        params.width = width;
        params.gravity = Gravity.END;
        mRightDrawer.setLayoutParams(params);
        // The drawer starts closed and opens only from a selector click.
        mDrawerLayout.closeDrawer(mRightDrawer);
        mRightDrawer.setCallbackListener(new CheckoutSelectorRightDrawerCallbackListener() {
            @Override
            public void onItemSelected(CheckoutSelectorTypes types, SelectorItem item) {
                // The drawer type decides which field receives the picked item. The visible field
                // shows the item's name, while the matching mSelected* field keeps its code for
                // the checks and for tokenization.
                switch (types) {
                    case EXP_MONTH: {
                        mExpiryMonthFormEditText.setText(item.name);
                        mSelectedMonth = item.code;
                        break;
                    }
                    case EXP_YEAR: {
                        mExpiryYearFormEditText.setText(item.name);
                        mSelectedYear = item.code;
                        break;
                    }
                    case COUNTRY: {
                        mCountryFormEditText.setText(item.name);
                        mSelectedCountry = item.code;
                        break;
                    }
                }
                // The drawer closes after any selection, including types that the switch does not
                // handle.
                mDrawerLayout.closeDrawers();
            }
        });
        mNameOnCardFormEditText = findViewById(R.id.payment_info_name_on_card_form_edit_text);
        mCardNumberFormEditText = findViewById(R.id.payment_info_card_number_form_edit_text);
        mCvcFormEditText = findViewById(R.id.payment_info_cvc_form_edit_text);
        mExpiryMonthFormEditText = findViewById(R.id.payment_info_expiration_month_form_edit_text);
        mExpiryMonthFormEditText.setSelectorListener(new FormEditTextSelectorListener() {
            @Override
            public void onSelectorClicked(FormEditTextSelectorTypes types) {
                DLog.i("onClick received for MonthEditText");
                // setType must come before loadData so the drawer loads the list for this field
                // before it opens.
                mRightDrawer.setType(CheckoutSelectorTypes.EXP_MONTH);
                mRightDrawer.loadData();
                mDrawerLayout.openDrawer(mRightDrawer);
            }
        });
        mExpiryYearFormEditText = findViewById(R.id.payment_info_expiration_year_form_edit_text);
        mExpiryYearFormEditText.setSelectorListener(new FormEditTextSelectorListener() {
            @Override
            public void onSelectorClicked(FormEditTextSelectorTypes types) {
                mRightDrawer.setType(CheckoutSelectorTypes.EXP_YEAR);
                mRightDrawer.loadData();
                mDrawerLayout.openDrawer(mRightDrawer);
            }
        });
        mFullNameFormEditText = findViewById(R.id.payment_info_billing_address_full_name_form_edit_text);
        mAddressLine1FormEditText = findViewById(R.id.payment_info_billing_address_address_line_one_form_edit_text);
        mAddressLine2FormEditText = findViewById(R.id.payment_info_billing_address_address_line_two_form_edit_text);
        mCityFormEditText = findViewById(R.id.payment_info_billing_address_city_form_edit_text);
        mStateFormEditText = findViewById(R.id.payment_info_billing_address_state_form_edit_text);
        mZipCodeFormEditText = findViewById(R.id.payment_info_billing_address_zip_code_form_edit_text);
        mCountryFormEditText = findViewById(R.id.payment_info_billing_address_country_form_edit_text);
        mCountryFormEditText.setSelectorListener(new FormEditTextSelectorListener() {
            @Override
            public void onSelectorClicked(FormEditTextSelectorTypes types) {
                mRightDrawer.setType(CheckoutSelectorTypes.COUNTRY);
                mRightDrawer.loadData();
                mDrawerLayout.openDrawer(mRightDrawer);
                // The country field may have had keyboard focus, so the soft keyboard is hidden
                // while the drawer is open.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mCountryFormEditText.getWindowToken(), 0);
                }
            }
        });
        mFillOutRequiredFieldsErrorText = findViewById(R.id.payment_info_fill_out_required_fields_error_text);
        mSaveBillingInfoCheckbox = findViewById(R.id.payment_info_save_and_set_as_default_checkbox);
        mOverlayLoader = findViewById(R.id.payment_info_overlay_loader);
        mSameAsShippingCheckBox = findViewById(R.id.payment_info_same_as_shipping_checkbox);
        mBillingAddressContainer = findViewById(R.id.payment_info_billing_address_container);
        // When checked, the billing address fields are hidden; validateFormAndSave then also skips
        // their checks and does not copy them into the view model.
        mSameAsShippingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBillingAddressContainer.setVisibility(View.GONE);
                } else {
                    mBillingAddressContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        CustomFrameLayout saveButtonContainer = findViewById(R.id.payment_info_save_button_container);
        saveButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFormAndSave();
            }
        });
    }

    private void initViewModel() {
        // ViewModelProvider scopes the view model to this activity. init, called last, receives
        // the repository and the callbacks below, which the view model calls with the results of
        // loading and updating.
        mViewModel = new ViewModelProvider(this).get(PaymentInformationActivityViewModel.class);
        CheckoutRepository repository = CheckoutRepository.getInstance();
        PaymentInformationActivityCallbacks callbacks = new PaymentInformationActivityCallbacks() {
            @Override
            public void onGetPaymentInformationSuccess(final PaymentInformation paymentInfo) {
                mFullNameFormEditText.setText(paymentInfo.fullName);
                mAddressLine1FormEditText.setText(paymentInfo.addressLine1);
                mAddressLine2FormEditText.setText(paymentInfo.addressLine2);
                mCityFormEditText.setText(paymentInfo.city);
                mStateFormEditText.setText(paymentInfo.state);
                mCountryFormEditText.setText(paymentInfo.country);
                mZipCodeFormEditText.setText(paymentInfo.zip);
            }

            @Override
            public void onGetPaymentInformationFailure(String message) {
                DLog.e("There was an error getting the payment information: " + message);
            }

            @Override
            public void onUpdatePaymentInformationSuccess(final PaymentInformation paymentInfo) {
                CheckoutInfo checkout = CheckoutInfo.getInstance();
                if (checkout != null) {
                    checkout.paymentInfo = paymentInfo;
                }
                if (mIsFirstUseFlow) {
                    startActivity(ReviewOrderActivity.newIntent(PaymentInformationActivity.this));
                }
                final Token token = mViewModel.getStripeToken();
                if (token != null) {
                    final BillingCard card = new BillingCard(token.getCard());
                    card.isDefault = mSaveBillingInfoCheckbox.isChecked();
                    Intent data = new Intent();
                    data.putExtra("data", Dalrador.mGson.toJson(card));
                    setResult(RESULT_OK, data);
                    finish();
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onUpdatePaymentInformationFailure(String message) {
                DLog.e("There was an error updating the payment information: " + message);
                new CustomSnackbarBuilder(PaymentInformationActivity.this, mDrawerLayout).setSnackbarType(
                        CustomSnackbarBuilder.SnackbarTypes.ERROR).setMessage(com.dalrador.androidnative.core.R.string.common__action_failed_snackbar_title).create().show();
            }
        };
        // Shows or hides the overlay loader from the view model's loading flag, tied to this
        // activity's lifecycle.
        mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    mOverlayLoader.show();
                } else {
                    mOverlayLoader.hide();
                }
            }
        });
        mViewModel.init(repository, callbacks);
    }

    /**
     * Every field is checked instead of stopping at the first failure, so each field's own check
     * runs. isValid ends false if any single check fails.
     */
    private void validateFormAndSave() {
        boolean isValid = mNameOnCardFormEditText.isValid();
        if (!mCardNumberFormEditText.isValid()) {
            isValid = false;
        }
        if (!mCvcFormEditText.isValid()) {
            isValid = false;
        }
        // A month that passes the field's own check is still rejected when nothing was picked from
        // the drawer, or when the picked year is the current year and the month has passed. For
        // example, with Calendar.MONTH at 4 the limit is 5, so month code 3 in the current year
        // fails while 5 passes.
        if (mExpiryMonthFormEditText.isValid()) {
            // Calendar.MONTH is zero-based, the selected month is one-based
            if (mSelectedMonth == null || (mSelectedYear != null && Integer.parseInt(mSelectedYear) == Calendar.getInstance().get(Calendar.YEAR) && Integer.parseInt(mSelectedMonth) < Calendar.getInstance().get(Calendar.MONTH) + 1)) {
                mExpiryMonthFormEditText.setValid(false);
                isValid = false;
            }
        } else {
            isValid = false;
        }
        if (mExpiryYearFormEditText.isValid()) {
            // The year must be picked and must not be before the current year. A null year is
            // caught here even though the month check lets it through.
            if (mSelectedYear == null || Integer.parseInt(mSelectedYear) < Calendar.getInstance().get(Calendar.YEAR)) {
                mExpiryYearFormEditText.setValid(false);
                isValid = false;
            }
        } else {
            isValid = false;
        }
        // Billing address fields count only while they are shown.
        if (!mSameAsShippingCheckBox.isChecked()) {
            if (!mFullNameFormEditText.isValid()) {
                isValid = false;
            }
            if (!mAddressLine1FormEditText.isValid()) {
                isValid = false;
            }
            if (!mAddressLine2FormEditText.isValid()) {
                isValid = false;
            }
            if (!mCityFormEditText.isValid()) {
                isValid = false;
            }
            if (!mStateFormEditText.isValid()) {
                isValid = false;
            }
            if (!mZipCodeFormEditText.isValid()) {
                isValid = false;
            }
            if (!mCountryFormEditText.isValid()) {
                isValid = false;
            }
        }
        if (isValid) {
            mFillOutRequiredFieldsErrorText.setVisibility(View.GONE);
            // The view model gets the visible text of the expiry fields, while createStripeToken
            // uses the picked codes in mSelectedMonth and mSelectedYear.
            mViewModel.setNameOnCard(mNameOnCardFormEditText.getText());
            mViewModel.setCardNumber(mCardNumberFormEditText.getText());
            mViewModel.setCvc(mCvcFormEditText.getText());
            mViewModel.setExpiryMonth(mExpiryMonthFormEditText.getText());
            mViewModel.setExpiryYear(mExpiryYearFormEditText.getText());
            mViewModel.setSameAddressAsShipping(mSameAsShippingCheckBox.isChecked());
            if (!mSameAsShippingCheckBox.isChecked()) {
                mViewModel.setFullName(mFullNameFormEditText.getText());
                mViewModel.setAddressLine1(mAddressLine1FormEditText.getText());
                mViewModel.setAddressLine2(mAddressLine2FormEditText.getText());
                mViewModel.setCity(mCityFormEditText.getText());
                mViewModel.setState(mStateFormEditText.getText());
                mViewModel.setZip(mZipCodeFormEditText.getText());
                // Only a country picked from the drawer is passed on. Country text filled in by
                // onGetPaymentInformationSuccess is not sent unless the user picks again.
                if (mSelectedCountry != null) {
                    mViewModel.setCountry(mSelectedCountry);
                }
            }
            mViewModel.setSaveForLater(mSaveBillingInfoCheckbox.isChecked());
            // Saving carries on asynchronously from createStripeToken's callback.
            createStripeToken();
        } else {
            mFillOutRequiredFieldsErrorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a Stripe Card from the form and the picked expiry codes, then requests a token.
     * Integer.valueOf relies on validateFormAndSave having rejected null month and year codes.
     */
    private void createStripeToken() {
        Stripe stripe = new Stripe(this, "YOUR_STRIPE_PUBLISHABLE_KEY");
        Card card = new Card.Builder(mCardNumberFormEditText.getText(), Integer.valueOf(mSelectedMonth), Integer.valueOf(mSelectedYear), mCvcFormEditText.getText()).name(mNameOnCardFormEditText.getText()).build();
        stripe.createCardToken(card, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token result) {
                // The token must be stored before updatePaymentInformation runs, because
                // onUpdatePaymentInformationSuccess reads it back to build the returned
                // BillingCard.
                mViewModel.setStripeToken(result);
                mViewModel.updatePaymentInformation();
            }

            @Override
            public void onError(Exception e) {
                // On failure nothing is sent to the view model; the user sees an error snackbar
                // and can tap save again.
                DLog.e("There was an error creating a Stripe token for the data.");
                e.printStackTrace();
                new CustomSnackbarBuilder(PaymentInformationActivity.this, mDrawerLayout).setSnackbarType(
                        CustomSnackbarBuilder.SnackbarTypes.ERROR).setMessage(com.dalrador.androidnative.core.R.string.common__action_failed_snackbar_title).create().show();
            }
        });
    }


}
