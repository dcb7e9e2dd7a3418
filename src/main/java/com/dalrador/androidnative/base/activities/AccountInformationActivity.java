/*
 * Shows an account-information form whose contents, visibility, error messages and loading state
 * all come from AccountInformationActivityViewModel through LiveData observers. onCreate sets the
 * layout, caches every widget in initViews, obtains the view model, hands it the settings
 * repository, and only then subscribes in bindObservers, because every observer writes into the
 * cached widget fields. Data flows back the other way only on submit: the toolbar action or the
 * submit button copies each widget into the view model with updateViewModel and then asks it to
 * save. Three boolean outcome flags decide what happens next. A load failure or a successful save
 * shows a toast and closes the screen, while a save failure shows a toast and leaves the form
 * open.
 */
package com.dalrador.androidnative.base.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.repositories.SettingsRepository;
import com.dalrador.androidnative.base.viewmodels.AccountInformationActivityViewModel;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.Gender;
import com.dalrador.androidnative.core.enums.Salutation;
import com.dalrador.androidnative.core.views.ChipView;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.dalrador.androidnative.core.views.TagsTokenEditText;
import com.dalrador.androidnative.core.views.formfields.DateFormFieldView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One field per form widget, all assigned once in initViews; observers and updateViewModel
 * dereference them without null checks, so initViews must run before either.
 */
public class AccountInformationActivity extends BaseDalradorActivity {
    /**
     * Covers the form while the view model's loading flag is true.
     */
    private OverlayLoader mOverlayLoader;
    private TextInputLayout mOrganizationName;
    private TextInputLayout mUsername;
    private TextInputLayout mFirstName;
    private TextInputLayout mMiddleName;
    private TextInputLayout mLastName;
    /**
     * Its edit text shows a readable salutation string, not the enum; the string is converted back
     * to a Salutation only when the form is submitted.
     */
    private TextInputLayout mSalutation;
    /**
     * Wraps the formal-name checkbox so the view model can hide both together; the checkbox itself
     * has no error display.
     */
    private LinearLayout mDisplayFormalNameContainer;
    private CheckBox mDisplayFormalName;
    private TextInputLayout mMemberTitle;
    private TextInputLayout mAddressTextInputLayout;
    private TextInputLayout mCity;
    private TextInputLayout mState;
    private TextInputLayout mZip;
    private TextInputLayout mUrl;
    /**
     * Like the salutation field, it holds a readable gender string and is mapped back to a Gender
     * at submit time.
     */
    private TextInputLayout mGender;
    private TextInputLayout mDisplayedEmailAddress;
    private TextInputLayout mPhoneNumber;
    private TextInputLayout mPhoneNumberExt;
    private TextInputLayout mInfo;
    /**
     * Container whose visibility is driven by the view model; the date field inside it gets its
     * own error text and error flag.
     */
    private LinearLayout mBirthdayContainer;
    private DateFormFieldView mBirthday;
    /**
     * Token field for tags; duplicate chips are pruned from it by getTags whenever the form is
     * submitted.
     */
    private TagsTokenEditText mTagsTokenEditText;
    private LinearLayout mTagsContainer;

    /**
     * Obtained through ViewModelProvider scoped to this activity, so the same instance and its
     * LiveData values outlive a configuration change and are redelivered to the new observers.
     */
    private AccountInformationActivityViewModel mViewModel;

    /**
     * Builds an explicit intent with no extras; nothing is passed in, and every value on screen
     * comes from the view model's LiveData.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, AccountInformationActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, since each findViewById there would
        // otherwise return null.
        setContentView(R.layout.activity_account_information);

        Toolbar myToolbar = findViewById(R.id.toolbar_account_information_activity);
        setSupportActionBar(myToolbar);

        // Views are looked up before the observers are bound; LiveData starts delivering once the
        // activity is started, and each delivery writes straight into these fields.
        initViews();

        mViewModel = new ViewModelProvider(this).get(AccountInformationActivityViewModel.class);
        // The repository is fetched with the application rather than the activity, so the shared
        // instance does not hold onto this screen.
        mViewModel.init(SettingsRepository.getInstance(getApplication()));

        // Bound last, after the view model is initialised, so the observers subscribe to the
        // LiveData objects the view model exposes from then on.
        bindObservers();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that carries the submit action handled in onOptionsItemSelected.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_account_information_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar submit does the same two steps as the submit button, except that it leaves
        // the soft keyboard open. The order matters: the view model must receive the current
        // widget contents before it is asked to save, or it would send stale values.
        if (item != null && item.getItemId() == R.id.action_submit) {
            updateViewModel();
            mViewModel.updateAccountInformation();
        }
        // The superclass result is returned even after a submit, so this method never reports the
        // item as consumed on its own.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Resolves every widget, sets the tag hint, and wires the two picker fields and the submit
     * button; it registers listeners but changes no data.
     */
    private void initViews() {
        mOrganizationName = findViewById(R.id.account_information_organization_name);
        mUsername = findViewById(R.id.account_information_username);
        mFirstName = findViewById(R.id.account_information_first_name);
        mMiddleName = findViewById(R.id.account_information_middle_name);
        mLastName = findViewById(R.id.account_information_last_name);
        mSalutation = findViewById(R.id.account_information_salutation);
        mDisplayFormalNameContainer = findViewById(R.id.account_information_display_formal_name_container);
        mDisplayFormalName = findViewById(R.id.account_information_display_formal_name);
        mMemberTitle = findViewById(R.id.account_information_title);
        mBirthdayContainer = findViewById(R.id.account_information_birthday_container);
        mBirthday = findViewById(R.id.account_information_birthday);
        mAddressTextInputLayout = findViewById(R.id.account_information_address);
        mCity = findViewById(R.id.account_information_city);
        mState = findViewById(R.id.account_information_state);
        mZip = findViewById(R.id.account_information_zip);
        mUrl = findViewById(R.id.account_information_url);
        mGender = findViewById(R.id.account_information_gender);
        mDisplayedEmailAddress = findViewById(R.id.account_information_email_address);
        mPhoneNumber = findViewById(R.id.account_information_phone_number);
        mPhoneNumberExt = findViewById(R.id.account_information_phone_number_ext);
        mInfo = findViewById(R.id.account_information_info);
        mTagsContainer = findViewById(R.id.account_information_tags_container);
        mTagsTokenEditText = findViewById(R.id.account_information_tags_token_field);

        // The hint is read from resources here rather than taken from the layout.
        mTagsTokenEditText.setHint(getResources().getString(R.string.account_information_tags_hint));
        mOverlayLoader = findViewById(R.id.account_information_overlay_loader);

        // A TextInputLayout may have no child edit text, so every access through getEditText in
        // this class is guarded; without one, the field simply gets no picker.
        if (mGender.getEditText() != null) {
            // The picker opens only when the field gains focus and Dalrador.isUsingAsMember() is
            // true. Tapping a field that already has focus fires no focus change, so the dialog
            // does not reopen until focus leaves and returns.
            mGender.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && Dalrador.isUsingAsMember()) {
                        showGenderDialog();
                    }
                }
            });
        }

        if (mSalutation.getEditText() != null) {
            mSalutation.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Same rule as the gender field: a focus gain while using as a member opens
                    // the salutation list.
                    if (hasFocus && Dalrador.isUsingAsMember()) {
                        showSalutationDialog();
                    }
                }
            });
        }

        // Declared final so the anonymous click listener can read its window token when hiding the
        // keyboard.
        final AppCompatButton submitButton = findViewById(R.id.account_information_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before saving so it does not cover the loader or the
                // toast; a missing input method service just skips this step.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                }
                // Widget values are pushed into the view model before the save is started, the
                // same ordering the menu action relies on.
                updateViewModel();
                mViewModel.updateAccountInformation();
            }
        });
    }

    /**
     * Subscribes one lifecycle-bound observer per view-model stream: field text, field visibility,
     * error text, error enablement, loading state and the three outcome flags. All are tied to
     * this activity, so they are removed when it is destroyed.
     */
    private void bindObservers() {
        // Each text observer replaces the whole edit text content. Any new value from the view
        // model therefore discards whatever the user typed in that field since the last update.
        mViewModel.getOrganizationNameText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mOrganizationName.getEditText() != null) {
                    mOrganizationName.getEditText().setText(text);
                }
            }
        });

        mViewModel.getUsernameText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mUsername.getEditText() != null) {
                    mUsername.getEditText().setText(text);
                }
            }
        });

        mViewModel.getFirstNameText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mFirstName.getEditText() != null) {
                    mFirstName.getEditText().setText(text);
                }
            }
        });

        mViewModel.getMiddleNameText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mMiddleName.getEditText() != null) {
                    mMiddleName.getEditText().setText(text);
                }
            }
        });

        mViewModel.getLastNameText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mLastName.getEditText() != null) {
                    mLastName.getEditText().setText(text);
                }
            }
        });

        // The enum is rendered with getReadableSalutation. updateViewModel later parses the
        // displayed text with getSalutationFromString, so a value only survives a save unchanged
        // if those two conversions map back to each other.
        mViewModel.getSalutationValue().observe(this, new Observer<Salutation>() {
            @Override
            public void onChanged(Salutation salutation) {
                if (mSalutation.getEditText() != null) {
                    mSalutation.getEditText().setText(Salutation.getReadableSalutation(AccountInformationActivity.this, salutation));
                }
            }
        });

        // Clears the token field and rebuilds it from the list, so the view model's list fully
        // replaces any chips on screen. The list must be non-null, since the loop iterates it
        // directly.
        mViewModel.getTagsValue().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> tags) {
                // Without this clear, each redelivery would append the same tags again as
                // duplicate chips.
                mTagsTokenEditText.clear();
                for (String tag : tags) {
                    mTagsTokenEditText.addToken(tag);
                }
            }
        });

        mViewModel.getMemberTitleText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mMemberTitle.getEditText() != null) {
                    mMemberTitle.getEditText().setText(text);
                }
            }
        });

        mViewModel.getAddressText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mAddressTextInputLayout.getEditText() != null) {
                    mAddressTextInputLayout.getEditText().setText(text);
                }
            }
        });

        mViewModel.getCityText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mCity.getEditText() != null) {
                    mCity.getEditText().setText(text);
                }
            }
        });

        mViewModel.getStateText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mState.getEditText() != null) {
                    mState.getEditText().setText(text);
                }
            }
        });

        mViewModel.getZipText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mZip.getEditText() != null) {
                    mZip.getEditText().setText(text);
                }
            }
        });

        mViewModel.getUrlText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mUrl.getEditText() != null) {
                    mUrl.getEditText().setText(text);
                }
            }
        });

        // The stream is named as text but carries a Gender, which is shown through
        // getReadableGender; getGenderFromString reverses it on submit.
        mViewModel.getGenderText().observe(this, new Observer<Gender>() {
            @Override
            public void onChanged(Gender gender) {
                if (mGender.getEditText() != null) {
                    mGender.getEditText().setText(Gender.getReadableGender(AccountInformationActivity.this, gender));
                }
            }
        });

        mViewModel.getDisplayedEmailAddressText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mDisplayedEmailAddress.getEditText() != null) {
                    mDisplayedEmailAddress.getEditText().setText(text);
                }
            }
        });

        mViewModel.getPhoneNumberText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mPhoneNumber.getEditText() != null) {
                    mPhoneNumber.getEditText().setText(text);
                }
            }
        });

        mViewModel.getPhoneNumberExtText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mPhoneNumberExt.getEditText() != null) {
                    mPhoneNumberExt.getEditText().setText(text);
                }
            }
        });

        mViewModel.getInfoText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (mInfo.getEditText() != null) {
                    mInfo.getEditText().setText(text);
                }
            }
        });

        // Each visibility observer passes the Integer straight to setVisibility, so values must be
        // View visibility constants and never null, because unboxing null throws.
        mViewModel.getOrganizationNameVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mOrganizationName.setVisibility(visibility);
            }
        });

        mViewModel.getUsernameVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mUsername.setVisibility(visibility);
            }
        });

        mViewModel.getFirstNameVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mFirstName.setVisibility(visibility);
            }
        });

        mViewModel.getMiddleNameVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mMiddleName.setVisibility(visibility);
            }
        });

        mViewModel.getLastNameVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mLastName.setVisibility(visibility);
            }
        });

        mViewModel.getSalutationVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mSalutation.setVisibility(visibility);
            }
        });

        mViewModel.getMemberTitleVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mMemberTitle.setVisibility(visibility);
            }
        });

        mViewModel.getAddressVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mAddressTextInputLayout.setVisibility(visibility);
            }
        });

        mViewModel.getCityVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mCity.setVisibility(visibility);
            }
        });

        mViewModel.getStateVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mState.setVisibility(visibility);
            }
        });

        mViewModel.getZipVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mZip.setVisibility(visibility);
            }
        });

        mViewModel.getUrlVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mUrl.setVisibility(visibility);
            }
        });

        mViewModel.getGenderVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mGender.setVisibility(visibility);
            }
        });

        mViewModel.getDisplayedEmailAddressVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mDisplayedEmailAddress.setVisibility(visibility);
            }
        });

        mViewModel.getPhoneNumberVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mPhoneNumber.setVisibility(visibility);
            }
        });

        mViewModel.getPhoneNumberExtVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mPhoneNumberExt.setVisibility(visibility);
            }
        });

        mViewModel.getInfoVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mInfo.setVisibility(visibility);
            }
        });

        // Hides or shows the whole tag section, label and token field together, rather than the
        // token field alone.
        mViewModel.getTagsContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mTagsContainer.setVisibility(visibility);
            }
        });

        // The Boolean is unboxed by setChecked, so the view model must emit a non-null value here.
        mViewModel.getDisplayFormalNameValue().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                mDisplayFormalName.setChecked(bool);
            }
        });

        // Hands the Calendar to the custom date field as-is; updateViewModel reads it back through
        // getDate on submit.
        mViewModel.getBirthdayDate().observe(this, new Observer<Calendar>() {
            @Override
            public void onChanged(Calendar date) {
                mBirthday.setDate(date);
            }
        });

        // Drives the overlay from a single flag, so the view model alone decides when the form is
        // blocked; a null value would fail when unboxed in the if.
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

        // Error text is applied without a null check because TextInputLayout.setError(null) clears
        // the message. Setting non-empty text also switches the error area on by itself.
        mViewModel.getOrganizationNameErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mOrganizationName.setError(error);
            }
        });

        mViewModel.getUsernameErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mUsername.setError(error);
            }
        });

        mViewModel.getFirstNameErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mFirstName.setError(error);
            }
        });

        mViewModel.getMiddleNameErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mMiddleName.setError(error);
            }
        });

        mViewModel.getLastNameErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mLastName.setError(error);
            }
        });

        mViewModel.getSalutationErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mSalutation.setError(error);
            }
        });

        mViewModel.getMemberTitleErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mMemberTitle.setError(error);
            }
        });

        mViewModel.getAddressErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mAddressTextInputLayout.setError(error);
            }
        });

        mViewModel.getCityErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mCity.setError(error);
            }
        });

        mViewModel.getStateErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mState.setError(error);
            }
        });

        mViewModel.getZipErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mZip.setError(error);
            }
        });

        mViewModel.getUrlErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mUrl.setError(error);
            }
        });

        mViewModel.getGenderErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mGender.setError(error);
            }
        });

        mViewModel.getDisplayedEmailAddressErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mDisplayedEmailAddress.setError(error);
            }
        });

        mViewModel.getPhoneNumberErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mPhoneNumber.setError(error);
            }
        });

        mViewModel.getPhoneNumberExtErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mPhoneNumberExt.setError(error);
            }
        });

        mViewModel.getInfoErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mInfo.setError(error);
            }
        });

        // The birthday field is a custom view, so its setError and setErrorEnabled behaviour is
        // its own rather than TextInputLayout's.
        mViewModel.getBirthdayErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                mBirthday.setError(error);
            }
        });

        // The formal-name container is hidden as a unit, so the checkbox never shows without its
        // surrounding layout.
        mViewModel.getDisplayFormalNameContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mDisplayFormalNameContainer.setVisibility(visibility);
            }
        });

        mViewModel.getBirthdayContainerVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mBirthdayContainer.setVisibility(visibility);
            }
        });

        // Error enablement is a separate stream from error text. Passing false removes the error
        // area and its reserved space, which is how the view model clears a field's error state
        // completely.
        mViewModel.getOrganizationNameErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mOrganizationName.setErrorEnabled(visibility);
            }
        });

        mViewModel.getUsernameErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mUsername.setErrorEnabled(visibility);
            }
        });

        mViewModel.getFirstNameErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mFirstName.setErrorEnabled(visibility);
            }
        });

        mViewModel.getMiddleNameErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mMiddleName.setErrorEnabled(visibility);
            }
        });

        mViewModel.getLastNameErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mLastName.setErrorEnabled(visibility);
            }
        });

        mViewModel.getSalutationErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mSalutation.setErrorEnabled(visibility);
            }
        });

        mViewModel.getMemberTitleErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mMemberTitle.setErrorEnabled(visibility);
            }
        });

        mViewModel.getAddressErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mAddressTextInputLayout.setErrorEnabled(visibility);
            }
        });

        mViewModel.getCityErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mCity.setErrorEnabled(visibility);
            }
        });

        mViewModel.getStateErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mState.setErrorEnabled(visibility);
            }
        });

        mViewModel.getZipErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mZip.setErrorEnabled(visibility);
            }
        });

        mViewModel.getUrlErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mUrl.setErrorEnabled(visibility);
            }
        });

        mViewModel.getGenderErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mGender.setErrorEnabled(visibility);
            }
        });

        mViewModel.getDisplayedEmailAddressErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mDisplayedEmailAddress.setErrorEnabled(visibility);
            }
        });

        mViewModel.getPhoneNumberErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mPhoneNumber.setErrorEnabled(visibility);
            }
        });

        mViewModel.getPhoneNumberExtErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mPhoneNumberExt.setErrorEnabled(visibility);
            }
        });

        mViewModel.getInfoErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mInfo.setErrorEnabled(visibility);
            }
        });

        // Still subscribed so every field's error-visibility stream has an observer, but the value
        // is deliberately ignored.
        mViewModel.getDisplayFormalNameErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                // CheckBox does not have error handling
            }
        });

        mViewModel.getBirthdayErrorVisibility().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                mBirthday.setErrorEnabled(visibility);
            }
        });

        // Only a true value acts; the handler toasts and finishes the activity, because the form
        // has nothing to edit if loading failed.
        mViewModel.getShouldShowGetAccountInformationError().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean shouldShowError) {
                if (shouldShowError) {
                    onGetAccountInformationError();
                }
            }
        });

        // A true value reports the failed save but leaves the form open with the user's edits
        // intact.
        mViewModel.getShouldShowUpdateAccountInformationError().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean shouldShowError) {
                if (shouldShowError) {
                    onUpdateAccountInformationError();
                }
            }
        });

        // A true value means the save succeeded; the handler refreshes membership and closes the
        // screen.
        mViewModel.getShouldShowUpdateAccountInformationSuccess().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showSuccess) {
                if (showSuccess) {
                    onUpdateAccountInformationSuccess();
                }
            }
        });
    }

    /**
     * Copies every widget into the view model's setters in one pass. Text fields whose
     * TextInputLayout has no edit text are skipped, so the view model keeps its previous value for
     * them. The checkbox, birthday and tags are always copied. Salutation and gender are parsed
     * from the displayed readable strings back into enums here, which is the only place that
     * conversion happens.
     */
    private void updateViewModel() {
        if (mOrganizationName.getEditText() != null) {
            mViewModel.setOrganizationName(mOrganizationName.getEditText().getText().toString());
        }
        if (mUsername.getEditText() != null) {
            mViewModel.setUsername(mUsername.getEditText().getText().toString());
        }
        if (mFirstName.getEditText() != null) {
            mViewModel.setFirstName(mFirstName.getEditText().getText().toString());
        }
        if (mMiddleName.getEditText() != null) {
            mViewModel.setMiddleName(mMiddleName.getEditText().getText().toString());
        }
        if (mLastName.getEditText() != null) {
            mViewModel.setLastName(mLastName.getEditText().getText().toString());
        }
        if (mSalutation.getEditText() != null) {
            mViewModel.setSalutation(Salutation.getSalutationFromString(this, mSalutation.getEditText().getText().toString()));
        }
        if (mMemberTitle.getEditText() != null) {
            mViewModel.setMemberTitle(mMemberTitle.getEditText().getText().toString());
        }
        if (mAddressTextInputLayout.getEditText() != null) {
            mViewModel.setAddress(mAddressTextInputLayout.getEditText().getText().toString());
        }
        if (mCity.getEditText() != null) {
            mViewModel.setCity(mCity.getEditText().getText().toString());
        }
        if (mState.getEditText() != null) {
            mViewModel.setState(mState.getEditText().getText().toString());
        }
        if (mZip.getEditText() != null) {
            mViewModel.setZip(mZip.getEditText().getText().toString());
        }
        if (mUrl.getEditText() != null) {
            mViewModel.setUrl(mUrl.getEditText().getText().toString());
        }
        if (mGender.getEditText() != null) {
            mViewModel.setGender(Gender.getGenderFromString(this, mGender.getEditText().getText().toString()));
        }
        if (mDisplayedEmailAddress.getEditText() != null) {
            mViewModel.setDisplayedEmailAddress(mDisplayedEmailAddress.getEditText().getText().toString());
        }
        if (mPhoneNumber.getEditText() != null) {
            mViewModel.setPhoneNumber(mPhoneNumber.getEditText().getText().toString());
        }
        if (mPhoneNumberExt.getEditText() != null) {
            mViewModel.setPhoneNumberExt(mPhoneNumberExt.getEditText().getText().toString());
        }
        if (mInfo.getEditText() != null) {
            mViewModel.setInfo(mInfo.getEditText().getText().toString());
        }
        mViewModel.setDisplayFormalName(mDisplayFormalName.isChecked());
        mViewModel.setBirthdayDate(mBirthday.getDate());
        // getTags also removes duplicate chips from the token field, so submitting changes what
        // the user sees as well as what is saved.
        mViewModel.setTagsValue(getTags());
    }

    /**
     * Rebuilds the readable gender list on each call and shows it as a tappable list. A tap writes
     * the chosen readable string into the field; the enum is derived from that text only when the
     * form is submitted.
     */
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] genderList = Gender.getReadableGenderList(this);
        builder.setTitle(R.string.account_information_gender);
        builder.setItems(genderList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // whichButton is the index of the tapped row, so it addresses the same array
                // passed to setItems. The length check keeps the lookup inside that array.
                if (mGender.getEditText() != null && whichButton < genderList.length) {
                    mGender.getEditText().setText(genderList[whichButton]);
                }
            }
        });
        // List-item dialogs dismiss themselves when a row is tapped, so no explicit dismiss is
        // needed in the listener.
        builder.show();
    }

    /**
     * Same pattern as the gender picker, using the readable salutation list and writing the chosen
     * label into the salutation field.
     */
    private void showSalutationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] salutationList = Salutation.getReadableSalutationList(this);
        builder.setTitle(R.string.account_information_salutation);
        builder.setItems(salutationList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mSalutation.getEditText() != null && whichButton < salutationList.length) {
                    mSalutation.getEditText().setText(salutationList[whichButton]);
                }
            }
        });
        builder.show();
    }

    /**
     * Returns the chip texts in token order with later duplicates dropped, and removes those
     * duplicate chips from the field as it goes. For example, chips "a", "b", "a" return ["a",
     * "b"] and leave two chips on screen. Matching uses String equality, so "Tag" and "tag" both
     * stay.
     */
    public List<String> getTags() {
        ArrayList<String> list = new ArrayList<>();
        for (ChipView chipView : mTagsTokenEditText.getTokens()) {
            // The first chip with a given text is kept; every later chip with the same text is
            // removed from the token field instead of being added.
            if (list.contains(chipView.getText())) {
                mTagsTokenEditText.removeToken(chipView);
            } else {
                list.add(chipView.getText());
            }
        }

        return list;
    }

    /**
     * Called when the account data could not be fetched: it shows a long toast and closes the
     * screen, since there is no data to edit.
     */
    public void onGetAccountInformationError() {
        Toast.makeText(AccountInformationActivity.this, R.string.account_information_get_error, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Called after a successful save. The toast is shown and Dalrador.getUpdatedMembership runs
     * with this activity as context before finish closes the screen.
     */
    public void onUpdateAccountInformationSuccess() {
        Toast.makeText(AccountInformationActivity.this, R.string.account_information_save_success, Toast.LENGTH_LONG).show();
        Dalrador.getUpdatedMembership(this);
        finish();
    }

    /**
     * Only shows a toast. The activity stays open so the user can correct the form and submit
     * again, and the loader is left to the view model's loading flag.
     */
    public void onUpdateAccountInformationError() {
        Toast.makeText(AccountInformationActivity.this, R.string.account_information_save_error, Toast.LENGTH_LONG).show();
    }

}
