/*
 * Collects a shipping address through a form, hands it to a view model for saving, and moves on to
 * the next checkout screen once the save succeeds. onCreate builds the views first, then the view
 * model. The view model's LiveData observers copy the name, address, loading and default-address
 * values into the form. Any address already held in the shared CheckoutInfo then seeds the form.
 * Tapping the save container validates every field, copies the form back into the view model and
 * asks it to update the address, and the callbacks given to the view model at init report success
 * or failure. Country is picked from a right-side drawer: the field shows a readable name, while
 * the picked code is kept apart for saving.
 */
package com.dalrador.androidnative.checkout.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.interfaces.ShippingInformationActivityCallbacks;
import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.ShippingInformation;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.checkout.viewmodels.ShippingInformationActivityViewModel;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.CheckoutSelectorTypes;
import com.dalrador.androidnative.core.enums.FormEditTextSelectorTypes;
import com.dalrador.androidnative.core.interfaces.CheckoutSelectorRightDrawerCallbackListener;
import com.dalrador.androidnative.core.interfaces.FormEditTextSelectorListener;
import com.dalrador.androidnative.core.models.SelectorItem;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.CheckoutSelectorRightDrawer;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.core.views.OverlayLoader;

public class ShippingInformationActivity extends BaseDalradorActivity {

    /**
     * Intent extra key read in onCreate; when the extra is absent the activity stays in update
     * mode.
     */
    private static final String KEY_IS_FIRST_USE_FLOW = "is_first_use_flow";

    public static Intent newIntent(Context fromContext) {
        return new Intent(fromContext, ShippingInformationActivity.class);
    }

    /**
     * Pass true when this screen is a step of a first purchase; that changes the toolbar title and
     * makes a successful save open the next checkout screen before finishing.
     */
    public static Intent newIntent(Context fromContext, boolean isFirstUseFlow) {
        Intent intent =  new Intent(fromContext, ShippingInformationActivity.class);
        intent.putExtra(KEY_IS_FIRST_USE_FLOW, isFirstUseFlow);
        return intent;
    }

    /**
     * While false, a successful save only returns RESULT_OK to the caller and finishes.
     */
    private boolean mIsFirstUseFlow = false;

    private DrawerLayout mDrawerLayout;
    private FormEditText mFullNameFormEditText;
    private FormEditText mAddressLine1FormEditText;
    private FormEditText mAddressLine2FormEditText;
    private FormEditText mCityFormEditText;
    private FormEditText mStateFormEditText;
    private FormEditText mZipCodeFormEditText;
    private FormEditText mCountryFormEditText;
    private AppCompatCheckBox mSaveShippingAddressCheckbox;
    private TextView mFillOutRequiredFieldsErrorText;
    private OverlayLoader mOverlayLoader;
    private CheckoutSelectorRightDrawer mRightDrawer;

    // Country code picked from the selector drawer
    private String mSelectedCountry;

    private ShippingInformationActivityViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_information);

        {
            Toolbar toolbar = findViewById(R.id.toolbar_shipping_information_activity);
            setSupportActionBar(toolbar);
            // The hasExtra check keeps the field's default of false when the intent came from the
            // one-argument newIntent.
            if (getIntent().hasExtra(KEY_IS_FIRST_USE_FLOW)) {
                mIsFirstUseFlow = getIntent().getBooleanExtra(KEY_IS_FIRST_USE_FLOW, false);
            }
            if (getSupportActionBar() != null) {
                if (mIsFirstUseFlow) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.checkout__shipping_address__step_1_window_title));
                } else {
                    getSupportActionBar().setTitle(getResources().getString(R.string.checkout__shipping_address__update_window_title));
                }
            }
        }

        // Views must exist before initViewModel registers observers that write into them, and
        // mViewModel is only assigned in initViewModel, so setData below depends on both calls
        // having run in this order.
        initViews();
        initViewModel();

        CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
        // Only an address already stored in the shared checkout state prefills the form; with
        // none, the fields show whatever the view model's LiveData already holds.
        if (checkoutInfo.shippingInfo != null) {
            mViewModel.setData(checkoutInfo.shippingInfo);
        }
    }

    private void initViews() {
        mDrawerLayout = findViewById(R.id.shipping_info_drawer_layout);
        mRightDrawer = findViewById(R.id.shipping_info_selector_right_drawer);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The drawer takes three quarters of the screen width, e.g. a 1080 px wide display gives
        // (int) (1080 * 0.75) = 810 px.
        int drawerWidth = (int) (metrics.widthPixels * 0.75);

        {
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mRightDrawer.getLayoutParams();
            params.width = drawerWidth;
            params.gravity = GravityCompat.END;
            mRightDrawer.setLayoutParams(params);
        }

        // Starts closed so it only appears after the country field's selector is clicked.
        mDrawerLayout.closeDrawer(mRightDrawer);
        mRightDrawer.setCallbackListener(new CheckoutSelectorRightDrawerCallbackListener() {
            @Override
            public void onItemSelected(CheckoutSelectorTypes type, SelectorItem item) {
                // The field shows the readable name while the code is kept in mSelectedCountry;
                // the country observer compares against that code so a later emission of the code
                // does not replace the name.
                mCountryFormEditText.setText(item.name);
                mSelectedCountry = item.code;

                mDrawerLayout.closeDrawers();
            }
        });

        mFullNameFormEditText = findViewById(R.id.shipping_info_full_name_form_edit_text);
        mAddressLine1FormEditText = findViewById(R.id.shipping_info_address_line_one_form_edit_text);
        mAddressLine2FormEditText = findViewById(R.id.shipping_info_address_line_two_form_edit_text);
        mCityFormEditText = findViewById(R.id.shipping_info_city_form_edit_text);
        mStateFormEditText = findViewById(R.id.shipping_info_state_form_edit_text);
        mZipCodeFormEditText = findViewById(R.id.shipping_info_zip_code_form_edit_text);
        mCountryFormEditText = findViewById(R.id.shipping_info_country_form_edit_text);
        // Each selector click sets the drawer to country items and reloads them before opening it,
        // then hides the soft keyboard attached to the country field's window.
        mCountryFormEditText.setSelectorListener(new FormEditTextSelectorListener() {
            @Override
            public void onSelectorClicked(FormEditTextSelectorTypes type) {
                mRightDrawer.setType(CheckoutSelectorTypes.COUNTRY);
                mRightDrawer.loadData();
                mDrawerLayout.openDrawer(mRightDrawer);

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mCountryFormEditText.getWindowToken(), 0);
                }
            }
        });

        mFillOutRequiredFieldsErrorText = findViewById(R.id.shipping_info_fill_out_required_fields_error_text);
        mSaveShippingAddressCheckbox = findViewById(R.id.shipping_info_save_info_checkbox);

        mOverlayLoader = findViewById(R.id.shipping_info_overlay_loader);

        CustomFrameLayout saveButtonContainer = findViewById(R.id.shipping_info_save_button_container);
        saveButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFormAndSave();
            }
        });
    }

    private void initViewModel() {
        // The provider is scoped to this activity, so the same view model instance is returned
        // when the activity is recreated after a configuration change.
        mViewModel = new ViewModelProvider(this).get(ShippingInformationActivityViewModel.class);
        CheckoutRepository checkoutRepository = CheckoutRepository.getInstance();

        // The view model invokes these callbacks for load and update results; they reach back into
        // this activity's views and its first-use flag.
        final ShippingInformationActivityCallbacks callbacks = new ShippingInformationActivityCallbacks() {
            @Override
            public void onGetShippingInformationSuccess(ShippingInformation info) {
                mFullNameFormEditText.setText(info.fullName);
                mAddressLine1FormEditText.setText(info.addressLine1);
                mAddressLine2FormEditText.setText(info.addressLine2);
                mCityFormEditText.setText(info.city);
                mStateFormEditText.setText(info.state);
                mCountryFormEditText.setText(info.country);
                mZipCodeFormEditText.setText(info.zip);
            }

            @Override
            public void onGetShippingInformationFailure(String errorMessage) {
                // Do nothing
            }

            @Override
            public void onUpdateShippingInformationSuccess(ShippingInformation info) {
                // Stores the saved address in the shared checkout state, where onCreate of a later
                // instance of this screen reads it back to prefill the form.
                CheckoutInfo checkoutInfo = CheckoutInfo.getInstance();
                if (checkoutInfo != null) {
                    checkoutInfo.shippingInfo = info;
                }

                // In the first-use flow the next step depends on the first item: if it can be
                // bought with points, order review opens directly; otherwise payment details are
                // collected, with true passed on to PaymentInformationActivity. Both flows then
                // finish with RESULT_OK.
                if (mIsFirstUseFlow) {
                    if (CheckoutUtils.isFirstItemPurchasableWithPoints(checkoutInfo)) {
                        startActivity(ReviewOrderActivity.newIntent(ShippingInformationActivity.this));
                    } else {
                        startActivity(PaymentInformationActivity.newIntent(ShippingInformationActivity.this, true));
                    }
                }

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onUpdateShippingInformationFailure(String errorMessage) {
                // The full error goes to the log, while the user only sees a fixed string
                // resource; the form stays open so the save can be retried.
                DLog.logLongResponse("Error updating shipping info: " + errorMessage);
                Toast.makeText(
                        ShippingInformationActivity.this,
                        R.string.checkout__shipping_information__error_updating_shipping_information_message,
                        Toast.LENGTH_SHORT
                ).show();
            }
        };

        // The repository and callbacks are handed over before any observer is registered or
        // setData is called.
        mViewModel.init(checkoutRepository, callbacks);

        // Observers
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

        mViewModel.getFullName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mFullNameFormEditText.setText(s);
            }
        });

        mViewModel.getAddressLine1().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mAddressLine1FormEditText.setText(s);
            }
        });

        mViewModel.getAddressLine2().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mAddressLine2FormEditText.setText(s);
            }
        });

        mViewModel.getCity().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mCityFormEditText.setText(s);
            }
        });

        mViewModel.getState().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mStateFormEditText.setText(s);
            }
        });

        mViewModel.getZip().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mZipCodeFormEditText.setText(s);
            }
        });

        mViewModel.getCountry().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A code picked from the drawer is already shown by its readable name.
                if (mSelectedCountry != null && mSelectedCountry.equals(s)) {
                    return;
                }
                // For example, after the user picks an item named "Canada" with code "CA", an
                // emitted "CA" leaves "Canada" in the field; any other value, including a code
                // before any pick, replaces the text.
                mCountryFormEditText.setText(s);
            }
        });

        mViewModel.getIsDefault().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                mSaveShippingAddressCheckbox.setChecked(aBoolean);
            }
        });
    }

    private void validateFormAndSave() {
        boolean isValid = true;

        // Each field's isValid call sits on the left of &&, so it runs for every field even after
        // an earlier failure; with isValid on the left instead, the first false would
        // short-circuit and skip the later fields.
        isValid = mFullNameFormEditText.isValid() && isValid;
        isValid = mAddressLine1FormEditText.isValid() && isValid;
        isValid = mAddressLine2FormEditText.isValid() && isValid;
        isValid = mCityFormEditText.isValid() && isValid;
        isValid = mStateFormEditText.isValid() && isValid;
        isValid = mZipCodeFormEditText.isValid() && isValid;
        isValid = mCountryFormEditText.isValid() && isValid;

        // Any invalid field shows the shared error text and returns before anything is copied into
        // the view model.
        if (!isValid) {
            mFillOutRequiredFieldsErrorText.setVisibility(View.VISIBLE);
            return;
        }

        mFillOutRequiredFieldsErrorText.setVisibility(View.GONE);

        mViewModel.setFullName(mFullNameFormEditText.getText());
        mViewModel.setAddressLine1(mAddressLine1FormEditText.getText());
        mViewModel.setAddressLine2(mAddressLine2FormEditText.getText());
        mViewModel.setCity(mCityFormEditText.getText());
        mViewModel.setState(mStateFormEditText.getText());
        mViewModel.setZip(mZipCodeFormEditText.getText());
        // Country is only overwritten when a code was picked from the drawer; otherwise the view
        // model keeps the country it already had, and the country field's text is never copied.
        if (mSelectedCountry != null) {
            mViewModel.setCountry(mSelectedCountry);
        }
        mViewModel.setIsDefault(mSaveShippingAddressCheckbox.isChecked());
        // Runs after every setter so the update uses the values just copied; the outcome arrives
        // through the callbacks registered in initViewModel.
        mViewModel.updateShippingInformation();
    }
}
