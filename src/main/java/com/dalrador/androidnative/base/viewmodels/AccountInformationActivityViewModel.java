/*
 * Backs an account information edit screen with one LiveData per form value, per field visibility,
 * per field error message and per error flag, plus loading and one-shot result flags. init picks a
 * member or page field layout and then hides fields the profile settings turn off. It then fetches
 * the account through the settings repository and spreads the parsed response across the form
 * values. The screen writes user edits back through the setters. updateAccountInformation packs
 * the current values into a request map and, on failure, maps server validation messages onto the
 * matching field error LiveData.
 */
package com.dalrador.androidnative.base.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.enums.AccountInformationField;
import com.dalrador.androidnative.base.models.responses.AccountInformationErrorResponse;
import com.dalrador.androidnative.base.models.responses.AccountInformationResponse;
import com.dalrador.androidnative.base.repositories.SettingsRepository;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.Gender;
import com.dalrador.androidnative.core.enums.Salutation;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.HiddenProfileFieldsUtils;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

/**
 * Visibility LiveData carry View.VISIBLE or View.GONE as Integer, while error visibility LiveData
 * carry Boolean. A visibility that no step ever posts stays null, so observers must treat null as
 * leaving the view unchanged.
 */
public class AccountInformationActivityViewModel extends ViewModel {
    /**
     * Set once by the first init call. A non-null value also marks the view model as already
     * initialized, so later init calls skip the layout setup and the fetch.
     */
    private SettingsRepository mRepo;
    /**
     * Holds the last successfully parsed account response, posted alongside the per-field values
     * that setData spreads out of it.
     */
    private MutableLiveData<AccountInformationResponse> mData = new MutableLiveData<>();
    /**
     * Form values: filled from the server by setData with postValue and from user edits by the
     * setters with setValue. getUpdateRequestParams reads them back with getValue.
     */
    private MutableLiveData<String> mOrganizationNameText = new MutableLiveData<>();
    private MutableLiveData<String> mUsernameText = new MutableLiveData<>();
    private MutableLiveData<String> mFirstNameText = new MutableLiveData<>();
    private MutableLiveData<String> mMiddleNameText = new MutableLiveData<>();
    private MutableLiveData<String> mLastNameText = new MutableLiveData<>();
    private MutableLiveData<String> mMemberTitleText = new MutableLiveData<>();
    private MutableLiveData<String> mAddressText = new MutableLiveData<>();
    private MutableLiveData<String> mCityText = new MutableLiveData<>();
    private MutableLiveData<String> mStateText = new MutableLiveData<>();
    private MutableLiveData<String> mZipText = new MutableLiveData<>();
    private MutableLiveData<String> mUrlText = new MutableLiveData<>();
    private MutableLiveData<Gender> mGenderValue = new MutableLiveData<>();
    private MutableLiveData<String> mDisplayedEmailAddressText = new MutableLiveData<>();
    private MutableLiveData<String> mPhoneNumberText = new MutableLiveData<>();
    private MutableLiveData<String> mPhoneNumberExtText = new MutableLiveData<>();
    private MutableLiveData<String> mInfoText = new MutableLiveData<>();
    private MutableLiveData<Boolean> mDisplayFormalNameValue = new MutableLiveData<>();
    private MutableLiveData<Calendar> mBirthdayDate = new MutableLiveData<>();
    private MutableLiveData<Salutation> mSalutationValue = new MutableLiveData<>();
    private MutableLiveData<List<String>> mTagsValue = new MutableLiveData<>();
    /**
     * True while a fetch or update request is in flight; each request sets it back to false on
     * success and in the failure completion hook.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    /**
     * Per-field view visibility, set only by enableMemberFields, enablePageFields and
     * hideHiddenFields during the first init.
     */
    private MutableLiveData<Integer> mOrganizationNameVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mUsernameVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mFirstNameVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mMiddleNameVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mLastNameVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mSalutationVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mMemberTitleVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAddressVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mCityVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mStateVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mZipVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mUrlVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mGenderVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mDisplayedEmailAddressVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mPhoneNumberVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mPhoneNumberExtVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mInfoVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mDisplayFormalNameContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mBirthdayContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mTagsContainerVisibility = new MutableLiveData<>();

    /**
     * Error message per field, built by getErrorString from the server's list of messages.
     * setFormValidationErrors only writes a text when the matching list is non-empty, so an old
     * text survives until replaced.
     */
    private MutableLiveData<String> mOrganizationNameErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mUsernameErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mFirstNameErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mMiddleNameErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mLastNameErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mSalutationErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mMemberTitleErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mAddressErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mCityErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mStateErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mZipErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mUrlErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mGenderErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mDisplayedEmailAddressErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mPhoneNumberErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mPhoneNumberExtErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mInfoErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mDisplayFormalNameErrorText = new MutableLiveData<>();
    private MutableLiveData<String> mBirthdayErrorText = new MutableLiveData<>();

    /**
     * Whether each field's error message should show. setFormValidationErrors writes every one it
     * handles on each failed update, and clearErrorMessages resets all of them to false.
     */
    private MutableLiveData<Boolean> mOrganizationNameErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mUsernameErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mFirstNameErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mMiddleNameErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mLastNameErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mSalutationErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mMemberTitleErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mAddressErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mCityErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mStateErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mZipErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mUrlErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mGenderErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mDisplayedEmailAddressErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mPhoneNumberErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mPhoneNumberExtErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mInfoErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mDisplayFormalNameErrorVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mBirthdayErrorVisibility = new MutableLiveData<>();

    /**
     * One-shot flags the screen watches to show a fetch error, an update error or an update
     * success message. init resets them to false on repeat calls.
     */
    private MutableLiveData<Boolean> mShouldShowGetAccountInformationError = new MutableLiveData<>();
    private MutableLiveData<Boolean> mShouldShowUpdateAccountInformationError = new MutableLiveData<>();
    private MutableLiveData<Boolean> mShouldShowUpdateAccountInformationSuccess = new MutableLiveData<>();

    /**
     * Must run before any request method, because getAccountInformation and
     * updateAccountInformation both call through mRepo without a null check.
     */
    public void init(SettingsRepository repo) {
        // On a repeat call the repository, layout and loaded data are kept. Only the three result
        // flags go back to false, so an observer that attaches again receives false rather than
        // replaying the last message. setValue is used here, so this path must run on the main
        // thread.
        if(mRepo != null) {
            mShouldShowGetAccountInformationError.setValue(false);
            mShouldShowUpdateAccountInformationError.setValue(false);
            mShouldShowUpdateAccountInformationSuccess.setValue(false);
            return;
        }

        // Stored before the layout setup and fetch so that getAccountInformation, called below,
        // has a repository to use.
        mRepo = repo;

        // Member mode shows the personal name, salutation, birthday and gender fields and hides
        // organization name. Page mode does the opposite.
        if(Dalrador.isUsingAsMember()) {
            enableMemberFields();
        }
        else {
            enablePageFields();
        }

        // Runs after the layout choice on purpose. Birthday and gender may have just been posted
        // VISIBLE, and a later GONE post on the same LiveData is the value that ends up delivered,
        // so profile settings override the layout.
        hideHiddenFields();

        // The first init always starts a fetch. Repeat calls return above and do not refetch.
        getAccountInformation();
    }

    /**
     * Asynchronous fetch that fills the form. Callbacks use postValue, so the handler may run on
     * any thread. The result reaches observers through the field LiveData, not through a return
     * value.
     */
    public void getAccountInformation() {
        // Raised before the request is sent. Success clears it inside onSuccess, while failure
        // clears it in onFailureCompletion instead of onFailure.
        mIsLoading.postValue(true);

        // The anonymous handler is the only link back to this view model. Its three overrides
        // split success handling, failure reporting and the failure-side loading reset.
        mRepo.getAccountInformation(new CustomHttpResponseHandler() {
            // Success path: drops the loading flag, parses the body with the shared Gson instance,
            // then publishes both the whole object and the individual fields.
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mIsLoading.postValue(false);
                DLog.d("onSuccess for getAccountInformation");
                DLog.logLongResponse(response);

                // Gson returns null for an empty body, and setData's guard turns that into a
                // no-op, so the form simply stays as it was.
                AccountInformationResponse accountInformationResponse = Dalrador.mGson.fromJson(response, AccountInformationResponse.class);
                mData.postValue(accountInformationResponse);
                // Runs after mData is posted. Both use postValue, so observers see the whole
                // response and the field values in the same main-thread turn or later, never
                // before this callback.
                setData(accountInformationResponse);
            }

            // Failure path for the fetch: logs the error body and raises the fetch error flag. The
            // loading flag is left for onFailureCompletion.
            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                DLog.e("onFailure for getAccountInformation");
                DLog.e("errorResponse: " + errorResponse);
                // The flag stays true until the next init call resets it, so the screen must not
                // treat a repeated true as a new error.
                mShouldShowGetAccountInformationError.postValue(true);
            }

            // Clears the loading flag after a failed fetch. Success clears it itself in onSuccess.
            @Override
            protected void onFailureCompletion() {
                mIsLoading.postValue(false);
            }
        });
    }

    /**
     * Getters expose the mutable fields read-only as LiveData, so only this class can change them.
     */
    public LiveData<Boolean> getShouldShowGetAccountInformationError() {
        return mShouldShowGetAccountInformationError;
    }

    public LiveData<Boolean> getShouldShowUpdateAccountInformationError() {
        return mShouldShowUpdateAccountInformationError;
    }

    public LiveData<Boolean> getShouldShowUpdateAccountInformationSuccess() {
        return mShouldShowUpdateAccountInformationSuccess;
    }

    public LiveData<String> getOrganizationNameText() {
        return mOrganizationNameText;
    }

    public LiveData<String> getUsernameText() {
        return mUsernameText;
    }

    public LiveData<String> getFirstNameText() {
        return mFirstNameText;
    }

    public LiveData<String> getMiddleNameText() {
        return mMiddleNameText;
    }

    public LiveData<String> getLastNameText() {
        return mLastNameText;
    }

    /**
     * Salutation and gender are held as enums rather than text. setData converts the server
     * strings with fromString, and the request map carries the enum objects themselves.
     */
    public LiveData<Salutation> getSalutationValue() {
        return mSalutationValue;
    }

    /**
     * Tags are a list value. Whatever list is stored here is what getUpdateRequestParams puts into
     * the request.
     */
    public LiveData<List<String>> getTagsValue() {
        return mTagsValue;
    }

    /**
     * Uses setValue, so it must be called on the main thread. The new list is visible to getValue
     * at once.
     */
    public void setTagsValue(List<String> tags) {
        mTagsValue.setValue(tags);
    }

    public LiveData<String> getMemberTitleText() {
        return mMemberTitleText;
    }

    public LiveData<String> getAddressText() {
        return mAddressText;
    }

    public LiveData<String> getCityText() {
        return mCityText;
    }

    public LiveData<String> getStateText() {
        return mStateText;
    }

    public LiveData<String> getZipText() {
        return mZipText;
    }

    public LiveData<String> getUrlText() {
        return mUrlText;
    }

    /**
     * Returns the gender value despite the Text name. The LiveData holds a Gender enum, not a
     * string.
     */
    public LiveData<Gender> getGenderText() {
        return mGenderValue;
    }

    public LiveData<String> getDisplayedEmailAddressText() {
        return mDisplayedEmailAddressText;
    }

    public LiveData<String> getPhoneNumberText() {
        return mPhoneNumberText;
    }

    public LiveData<String> getPhoneNumberExtText() {
        return mPhoneNumberExtText;
    }

    public LiveData<String> getInfoText() {
        return mInfoText;
    }

    /**
     * Visibility getters return Integer values matching View.VISIBLE or View.GONE, or null if
     * neither layout nor hidden-field setup ever posted a value for that field.
     */
    public LiveData<Integer> getOrganizationNameVisibility() {
        return mOrganizationNameVisibility;
    }

    public LiveData<Integer> getUsernameVisibility() {
        return mUsernameVisibility;
    }

    public LiveData<Integer> getFirstNameVisibility() {
        return mFirstNameVisibility;
    }

    public LiveData<Integer> getMiddleNameVisibility() {
        return mMiddleNameVisibility;
    }

    public LiveData<Integer> getLastNameVisibility() {
        return mLastNameVisibility;
    }

    public LiveData<Integer> getSalutationVisibility() {
        return mSalutationVisibility;
    }

    public LiveData<Integer> getMemberTitleVisibility() {
        return mMemberTitleVisibility;
    }

    public LiveData<Integer> getAddressVisibility() {
        return mAddressVisibility;
    }

    public LiveData<Integer> getCityVisibility() {
        return mCityVisibility;
    }

    public LiveData<Integer> getStateVisibility() {
        return mStateVisibility;
    }

    public LiveData<Integer> getZipVisibility() {
        return mZipVisibility;
    }

    public LiveData<Integer> getUrlVisibility() {
        return mUrlVisibility;
    }

    public LiveData<Integer> getGenderVisibility() {
        return mGenderVisibility;
    }

    public LiveData<Integer> getDisplayedEmailAddressVisibility() {
        return mDisplayedEmailAddressVisibility;
    }

    public LiveData<Integer> getPhoneNumberVisibility() {
        return mPhoneNumberVisibility;
    }

    public LiveData<Integer> getPhoneNumberExtVisibility() {
        return mPhoneNumberExtVisibility;
    }

    public LiveData<Integer> getInfoVisibility() {
        return mInfoVisibility;
    }

    public LiveData<Integer> getTagsContainerVisibility() {
        return mTagsContainerVisibility;
    }

    /**
     * Boolean choice for displaying the formal name, loaded from the response and sent back under
     * DISPLAY_FORMAL_NAME.
     */
    public LiveData<Boolean> getDisplayFormalNameValue() {
        return mDisplayFormalNameValue;
    }

    /**
     * Birthday as a Calendar. It is null until a parsable birthday string arrives from the server
     * or the user picks a date.
     */
    public LiveData<Calendar> getBirthdayDate() {
        return mBirthdayDate;
    }

    /**
     * Main-thread setter. getDateStringRequestParam later turns the stored Calendar into the
     * M-d-yyyy request string.
     */
    public void setBirthdayDate(Calendar newDate) {
        mBirthdayDate.setValue(newDate);
    }

    /**
     * True between the start of a request and its completion. Observers can use it to show
     * progress and block resubmission.
     */
    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<Integer> getDisplayFormalNameContainerVisibility() {
        return mDisplayFormalNameContainerVisibility;
    }

    public LiveData<Integer> getBirthdayContainerVisibility() {
        return mBirthdayContainerVisibility;
    }

    /**
     * Error text and error visibility getters come in pairs per field. The screen should show the
     * text only while the matching Boolean is true, because old texts are never cleared.
     */
    public LiveData<String> getOrganizationNameErrorText() {
        return mOrganizationNameErrorText;
    }

    public LiveData<Boolean> getOrganizationNameErrorVisibility() {
        return mOrganizationNameErrorVisibility;
    }

    public LiveData<Boolean> getUsernameErrorVisibility() {
        return mUsernameErrorVisibility;
    }

    public LiveData<Boolean> getFirstNameErrorVisibility() {
        return mFirstNameErrorVisibility;
    }

    public LiveData<Boolean> getMiddleNameErrorVisibility() {
        return mMiddleNameErrorVisibility;
    }

    public LiveData<Boolean> getLastNameErrorVisibility() {
        return mLastNameErrorVisibility;
    }

    public LiveData<Boolean> getSalutationErrorVisibility() {
        return mSalutationErrorVisibility;
    }

    public LiveData<Boolean> getMemberTitleErrorVisibility() {
        return mMemberTitleErrorVisibility;
    }

    public LiveData<Boolean> getAddressErrorVisibility() {
        return mAddressErrorVisibility;
    }

    public LiveData<Boolean> getCityErrorVisibility() {
        return mCityErrorVisibility;
    }

    public LiveData<Boolean> getStateErrorVisibility() {
        return mStateErrorVisibility;
    }

    public LiveData<Boolean> getZipErrorVisibility() {
        return mZipErrorVisibility;
    }

    public LiveData<Boolean> getUrlErrorVisibility() {
        return mUrlErrorVisibility;
    }

    public LiveData<Boolean> getGenderErrorVisibility() {
        return mGenderErrorVisibility;
    }

    public LiveData<Boolean> getDisplayedEmailAddressErrorVisibility() {
        return mDisplayedEmailAddressErrorVisibility;
    }

    public LiveData<Boolean> getPhoneNumberErrorVisibility() {
        return mPhoneNumberErrorVisibility;
    }

    public LiveData<Boolean> getPhoneNumberExtErrorVisibility() {
        return mPhoneNumberExtErrorVisibility;
    }

    public LiveData<Boolean> getInfoErrorVisibility() {
        return mInfoErrorVisibility;
    }

    public LiveData<Boolean> getDisplayFormalNameErrorVisibility() {
        return mDisplayFormalNameErrorVisibility;
    }

    public LiveData<Boolean> getBirthdayErrorVisibility() {
        return mBirthdayErrorVisibility;
    }

    /**
     * No step in this class writes the username error text or visibility to true. Only
     * clearErrorMessages touches the visibility, resetting it to false.
     */
    public LiveData<String> getUsernameErrorText() {
        return mUsernameErrorText;
    }

    public LiveData<String> getFirstNameErrorText() {
        return mFirstNameErrorText;
    }

    public LiveData<String> getMiddleNameErrorText() {
        return mMiddleNameErrorText;
    }

    public LiveData<String> getLastNameErrorText() {
        return mLastNameErrorText;
    }

    public LiveData<String> getSalutationErrorText() {
        return mSalutationErrorText;
    }

    public LiveData<String> getMemberTitleErrorText() {
        return mMemberTitleErrorText;
    }

    public LiveData<String> getAddressErrorText() {
        return mAddressErrorText;
    }

    public LiveData<String> getCityErrorText() {
        return mCityErrorText;
    }

    public LiveData<String> getStateErrorText() {
        return mStateErrorText;
    }

    public LiveData<String> getZipErrorText() {
        return mZipErrorText;
    }

    public LiveData<String> getUrlErrorText() {
        return mUrlErrorText;
    }

    public LiveData<String> getGenderErrorText() {
        return mGenderErrorText;
    }

    public LiveData<String> getDisplayedEmailAddressErrorText() {
        return mDisplayedEmailAddressErrorText;
    }

    public LiveData<String> getPhoneNumberErrorText() {
        return mPhoneNumberErrorText;
    }

    public LiveData<String> getPhoneNumberExtErrorText() {
        return mPhoneNumberExtErrorText;
    }

    public LiveData<String> getInfoErrorText() {
        return mInfoErrorText;
    }

    public LiveData<String> getBirthdayErrorText() {
        return mBirthdayErrorText;
    }

    /**
     * User edit setters use setValue, so they must be called on the main thread. Their values are
     * what updateAccountInformation sends, read back through getValue.
     */
    public void setOrganizationName(String organizationName) {
        mOrganizationNameText.setValue(organizationName);
    }

    public void setUsername(String username) {
        mUsernameText.setValue(username);
    }

    public void setFirstName(String firstName) {
        mFirstNameText.setValue(firstName);
    }

    public void setMiddleName(String middleName) {
        mMiddleNameText.setValue(middleName);
    }

    public void setLastName(String lastName) {
        mLastNameText.setValue(lastName);
    }

    public void setSalutation(Salutation salutation) {
        mSalutationValue.setValue(salutation);
    }

    public void setMemberTitle(String memberTitle) {
        mMemberTitleText.setValue(memberTitle);
    }

    public void setAddress(String address) {
        mAddressText.setValue(address);
    }

    public void setCity(String city) {
        mCityText.setValue(city);
    }

    public void setState(String state) {
        mStateText.setValue(state);
    }

    public void setZip(String zip) {
        mZipText.setValue(zip);
    }

    public void setUrl(String url) {
        mUrlText.setValue(url);
    }

    public void setGender(Gender gender) {
        mGenderValue.setValue(gender);
    }

    public void setDisplayedEmailAddress(String displayedEmailAddress) {
        mDisplayedEmailAddressText.setValue(displayedEmailAddress);
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumberText.setValue(phoneNumber);
    }

    public void setPhoneNumberExt(String phoneNumberExt) {
        mPhoneNumberExtText.setValue(phoneNumberExt);
    }

    public void setInfo(String info) {
        mInfoText.setValue(info);
    }

    /**
     * Stored as a boxed Boolean, so the request map carries true or false once set, and null
     * before the first load or edit.
     */
    public void setDisplayFormalName(boolean displayFormalName) {
        mDisplayFormalNameValue.setValue(displayFormalName);
    }

    /**
     * Spreads one parsed response into the form LiveData with postValue, so it can run on the
     * network callback thread.
     */
    private void setData(AccountInformationResponse data) {
        // A null response or missing data block leaves every field as it was instead of blanking
        // the form.
        if(data == null || data.data == null) {
            return;
        }

        mOrganizationNameText.postValue(data.data.organizationName);
        mUsernameText.postValue(data.data.username);
        mFirstNameText.postValue(data.data.firstName);
        mMiddleNameText.postValue(data.data.middleName);
        mLastNameText.postValue(data.data.lastName);
        // Salutation.fromString converts the server string into the enum, and that conversion
        // decides what the selector shows.
        mSalutationValue.postValue(Salutation.fromString(data.data.salutation));
        mDisplayFormalNameValue.postValue(data.data.displayFormalName);
        mMemberTitleText.postValue(data.data.title);
        // Only the birthday conversion is wrapped, so a bad birthday string skips just that field
        // while the rest of the response still loads.
        try {
            // A null birthday posts nothing, so any earlier birthday value stays in place rather
            // than being cleared.
            if(data.data.birthday != null) {
                mBirthdayDate.postValue(getCalendarFromDateString(data.data.birthday));
            }
        } catch (ParseException pe) {
            // Parse failures are reported as warnings without the offending string, and the
            // birthday LiveData keeps its previous value.
            RavenUtils.reportWarning(new Exception("The birthday string in the response data could not be parsed"), null);
        }
        // Address block, contact and free-text fields are copied straight from the response
        // strings with no conversion.
        mAddressText.postValue(data.data.address);
        mCityText.postValue(data.data.city);
        mStateText.postValue(data.data.state);
        mZipText.postValue(data.data.zip);
        mUrlText.postValue(data.data.url);
        mGenderValue.postValue(Gender.fromString(data.data.gender));
        mDisplayedEmailAddressText.postValue(data.data.displayedEmailAddress);
        mPhoneNumberText.postValue(data.data.phoneNumber);
        mPhoneNumberExtText.postValue(data.data.phoneNumberExt);
        mInfoText.postValue(data.data.info);
        // The tags list from the response becomes the tags value as is. A null list posts null.
        mTagsValue.postValue(data.data.tags);
    }

    /**
     * Parses a month-day-year string such as "3-7-1990" into a Calendar for March 7, 1990. Padded
     * input such as "03-07-1990" parses to the same date.
     */
    private Calendar getCalendarFromDateString(String dateString) throws ParseException {
        // Must match the pattern in getDateStringRequestParam so a loaded birthday is sent back in
        // the same shape. Locale.ENGLISH keeps parsing independent of the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("M-d-yyyy", Locale.ENGLISH);
        Date date = formatter.parse(dateString);

        // Calendar.getInstance uses the device's default time zone, so the parsed date is midnight
        // local time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal;
    }

    /**
     * Sends the current form values to the server and routes the outcome to the success flag, the
     * error flag and per-field validation messages. Call only after init has stored a repository.
     */
    public void updateAccountInformation() {
        mIsLoading.postValue(true);

        // The map is built on the calling thread from getValue before the request starts. Edits
        // made after this point are not part of this request.
        HashMap<String, Object> requestParams = getUpdateRequestParams();

        // Success and failure handlers use postValue throughout, so they may run off the main
        // thread.
        mRepo.updateAccountInformation(requestParams, new CustomHttpResponseHandler() {
            // Success path: hides every field error before raising the success flag, so the screen
            // never shows success next to stale errors.
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Only the error visibilities are reset. Error texts remain but stay hidden until
                // a later failure shows them again.
                clearErrorMessages();
                mIsLoading.postValue(false);
                mShouldShowUpdateAccountInformationSuccess.postValue(true);
                DLog.d("onSuccess for updateAccountInformation");
                DLog.logLongResponse(response);
            }

            // Failure path: raises the update error flag, then parses the body as a validation
            // error response and maps each list onto its field.
            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                DLog.e("onFailure for updateAccountInformation");
                DLog.logLongResponse("errorResponse: " + errorResponse);
                mShouldShowUpdateAccountInformationError.postValue(true);

                // Gson yields null for an empty body. setFormValidationErrors then returns early
                // and leaves the previous error flags as they were.
                AccountInformationErrorResponse accountInformationErrorResponse = Dalrador.mGson.fromJson(errorResponse, AccountInformationErrorResponse.class);
                setFormValidationErrors(accountInformationErrorResponse);
            }

            // Clears the loading flag after a failed update. Success clears it itself in
            // onSuccess.
            @Override
            protected void onFailureCompletion() {
                mIsLoading.postValue(false);
            }
        });
    }

    /**
     * Builds the update payload with one entry per AccountInformationField constant that the
     * switch handles. Values are taken as is from the LiveData, including nulls, enum objects and
     * the tags list.
     */
    public HashMap<String, Object> getUpdateRequestParams() {
        HashMap<String, Object> map = new HashMap<>();
        // Iterating over every enum constant means a newly added field is sent only once a case
        // for it is added below.
        for(AccountInformationField field : AccountInformationField.values()) {
            // The map key is the field's toString result, so the server field names depend
            // entirely on that enum.
            String key = field.toString();
            Object value;

            switch(field) {
                case USERNAME:
                    value = mUsernameText.getValue();
                    break;
                case FIRST_NAME:
                    value = mFirstNameText.getValue();
                    break;
                case MIDDLE_NAME:
                    value = mMiddleNameText.getValue();
                    break;
                case LAST_NAME:
                    value = mLastNameText.getValue();
                    break;
                // Salutation and gender go in as enum objects, not strings, so how they serialize
                // is decided by the repository's request encoding.
                case SALUTATION:
                    value = mSalutationValue.getValue();
                    break;
                case MEMBER_TITLE:
                    value = mMemberTitleText.getValue();
                    break;
                // Birthday is the only converted value: a stored Calendar becomes "M-d-yyyy", for
                // example "3-7-1990", and a null Calendar becomes an empty string rather than
                // null.
                case BIRTHDAY:
                    value = getDateStringRequestParam(mBirthdayDate.getValue());
                    break;
                case ADDRESS:
                    value = mAddressText.getValue();
                    break;
                case CITY:
                    value = mCityText.getValue();
                    break;
                case STATE:
                    value = mStateText.getValue();
                    break;
                case ZIP:
                    value = mZipText.getValue();
                    break;
                case URL:
                    value = mUrlText.getValue();
                    break;
                // HashMap accepts null values, so a field never loaded or edited is still sent
                // with a null value instead of being left out.
                case GENDER:
                    value = mGenderValue.getValue();
                    break;
                case DISPLAYED_EMAIL_ADDRESS:
                    value = mDisplayedEmailAddressText.getValue();
                    break;
                case PHONE_NUMBER:
                    value = mPhoneNumberText.getValue();
                    break;
                case PHONE_NUMBER_EXT:
                    value = mPhoneNumberExtText.getValue();
                    break;
                case INFO:
                    value = mInfoText.getValue();
                    break;
                case ORGANIZATION_NAME:
                    value = mOrganizationNameText.getValue();
                    break;
                case DISPLAY_FORMAL_NAME:
                    value = mDisplayFormalNameValue.getValue();
                    break;
                // The list is put into the map by reference. It is the same list object held in
                // mTagsValue.
                case TAGS:
                    value = mTagsValue.getValue();
                    break;
                // Any enum constant without a case here is skipped entirely and produces no map
                // entry.
                default:
                    continue;
            }

            // Each key appears once because every enum constant is visited once. A put here never
            // overwrites an earlier entry.
            map.put(key, value);
        }

        return map;
    }

    /**
     * Mirrors the server's per-field message lists onto the error LiveData. A non-empty list shows
     * that field's joined messages, and a null or empty list hides its error.
     */
    private void setFormValidationErrors(AccountInformationErrorResponse errorResponse) {
        // With no errors block every error flag keeps its previous state. This happens, for
        // example, when the failure body was not a validation response.
        if(errorResponse == null || errorResponse.errors == null) {
            return;
        }

        // The organization name error comes from the errors.name list. Unlike the other fields,
        // its visibility is posted before its text.
        if(errorResponse.errors.name != null && !errorResponse.errors.name.isEmpty()) {
            mOrganizationNameErrorVisibility.postValue(true);
            String errorString = getErrorString(errorResponse.errors.name);
            mOrganizationNameErrorText.postValue(errorString);
        }
        else {
            // Hiding leaves the previous error text in place. Only the Boolean decides whether it
            // shows.
            mOrganizationNameErrorVisibility.postValue(false);
        }

        // The remaining fields follow one pattern: join the messages, post the text, then post
        // visibility true. Otherwise they post visibility false.
        if(errorResponse.errors.firstName != null && !errorResponse.errors.firstName.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.firstName);
            mFirstNameErrorText.postValue(errorString);
            mFirstNameErrorVisibility.postValue(true);
        }
        else {
            mFirstNameErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.middleName != null && !errorResponse.errors.middleName.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.middleName);
            mMiddleNameErrorText.postValue(errorString);
            mMiddleNameErrorVisibility.postValue(true);
        }
        else {
            mMiddleNameErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.lastName != null && !errorResponse.errors.lastName.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.lastName);
            mLastNameErrorText.postValue(errorString);
            mLastNameErrorVisibility.postValue(true);
        }
        else {
            mLastNameErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.salutation != null && !errorResponse.errors.salutation.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.salutation);
            mSalutationErrorText.postValue(errorString);
            mSalutationErrorVisibility.postValue(true);
        }
        else {
            mSalutationErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.displayFormalName != null && !errorResponse.errors.displayFormalName.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.displayFormalName);
            mDisplayFormalNameErrorText.postValue(errorString);
            mDisplayFormalNameErrorVisibility.postValue(true);
        }
        else {
            mDisplayFormalNameErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.title != null && !errorResponse.errors.title.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.title);
            mMemberTitleErrorText.postValue(errorString);
            mMemberTitleErrorVisibility.postValue(true);
        }
        else {
            mMemberTitleErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.birthday != null && !errorResponse.errors.birthday.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.birthday);
            mBirthdayErrorText.postValue(errorString);
            mBirthdayErrorVisibility.postValue(true);
        }
        else {
            mBirthdayErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.address != null && !errorResponse.errors.address.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.address);
            mAddressErrorText.postValue(errorString);
            mAddressErrorVisibility.postValue(true);
        }
        else {
            mAddressErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.city != null && !errorResponse.errors.city.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.city);
            mCityErrorText.postValue(errorString);
            mCityErrorVisibility.postValue(true);
        }
        else {
            mCityErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.state != null && !errorResponse.errors.state.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.state);
            mStateErrorText.postValue(errorString);
            mStateErrorVisibility.postValue(true);
        }
        else {
            mStateErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.zip != null && !errorResponse.errors.zip.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.zip);
            mZipErrorText.postValue(errorString);
            mZipErrorVisibility.postValue(true);
        }
        else {
            mZipErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.url != null && !errorResponse.errors.url.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.url);
            mUrlErrorText.postValue(errorString);
            mUrlErrorVisibility.postValue(true);
        }
        else {
            mUrlErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.gender != null && !errorResponse.errors.gender.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.gender);
            mGenderErrorText.postValue(errorString);
            mGenderErrorVisibility.postValue(true);
        }
        else {
            mGenderErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.displayedEmailAddress != null && !errorResponse.errors.displayedEmailAddress.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.displayedEmailAddress);
            mDisplayedEmailAddressErrorText.postValue(errorString);
            mDisplayedEmailAddressErrorVisibility.postValue(true);
        }
        else {
            mDisplayedEmailAddressErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.phoneNumber != null && !errorResponse.errors.phoneNumber.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.phoneNumber);
            mPhoneNumberErrorText.postValue(errorString);
            mPhoneNumberErrorVisibility.postValue(true);
        }
        else {
            mPhoneNumberErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.phoneNumberExt != null && !errorResponse.errors.phoneNumberExt.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.phoneNumberExt);
            mPhoneNumberExtErrorText.postValue(errorString);
            mPhoneNumberExtErrorVisibility.postValue(true);
        }
        else {
            mPhoneNumberExtErrorVisibility.postValue(false);
        }

        if(errorResponse.errors.info != null && !errorResponse.errors.info.isEmpty()) {
            String errorString = getErrorString(errorResponse.errors.info);
            mInfoErrorText.postValue(errorString);
            mInfoErrorVisibility.postValue(true);
        }
        else {
            mInfoErrorVisibility.postValue(false);
        }
    }

    /**
     * Joins messages with newlines and no trailing separator. For example, ["Too long", "Invalid"]
     * becomes "Too long\nInvalid" and a single message comes back unchanged. Callers pass only
     * non-null, non-empty lists.
     */
    private String getErrorString(List<String> errorList) {
        StringBuilder stringBuilder = new StringBuilder();
        // listIterator is used just for forward iteration. A plain iterator behaves the same here.
        Iterator<String> iter = errorList.listIterator();

        // Checking hasNext after each append puts a newline only between messages. Two messages
        // give exactly one newline.
        while (iter.hasNext()) {
            stringBuilder.append(iter.next());
            if(iter.hasNext()) {
                stringBuilder.append("\n");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Formats a birthday for the request with the same M-d-yyyy pattern used for parsing. For
     * example, March 7, 1990 becomes "3-7-1990", with month and day not zero-padded.
     */
    private String getDateStringRequestParam(Calendar calendar) {
        // Empty string is the result when no birthday is set, so BIRTHDAY is always sent as a
        // string.
        String dateString = "";

        if(calendar != null) {
            // Locale.ENGLISH keeps digits and formatting stable whatever the device locale. The
            // default time zone matches the one used when parsing.
            SimpleDateFormat formatter = new SimpleDateFormat("M-d-yyyy", Locale.ENGLISH);
            dateString = formatter.format(calendar.getTime());
        }

        return dateString;
    }

    /**
     * Resets all nineteen error visibilities to false after a successful update. Error texts are
     * kept but hidden.
     */
    private void clearErrorMessages() {
        mOrganizationNameErrorVisibility.postValue(false);
        mUsernameErrorVisibility.postValue(false);
        mFirstNameErrorVisibility.postValue(false);
        mMiddleNameErrorVisibility.postValue(false);
        mLastNameErrorVisibility.postValue(false);
        mSalutationErrorVisibility.postValue(false);
        mMemberTitleErrorVisibility.postValue(false);
        mAddressErrorVisibility.postValue(false);
        mCityErrorVisibility.postValue(false);
        mStateErrorVisibility.postValue(false);
        mZipErrorVisibility.postValue(false);
        mUrlErrorVisibility.postValue(false);
        mGenderErrorVisibility.postValue(false);
        mDisplayedEmailAddressErrorVisibility.postValue(false);
        mPhoneNumberErrorVisibility.postValue(false);
        mPhoneNumberExtErrorVisibility.postValue(false);
        mInfoErrorVisibility.postValue(false);
        mDisplayFormalNameErrorVisibility.postValue(false);
        mBirthdayErrorVisibility.postValue(false);
    }

    //Methods for enabling/disabling fields
    private void enableMemberFields() {
        // Member layout. The username shows only when a membership with a community exists and
        // that community allows showing the display username. Otherwise no username visibility is
        // posted at all.
        DalradorMembership membership = Dalrador.getMembership();
        // Each link in the chain is null-checked, so a missing membership or community just leaves
        // the username visibility unset.
        if(membership != null && membership.community != null && membership.community.isProfileDisplayUsernameShown()) {
            mUsernameVisibility.postValue(View.VISIBLE);
        }

        // Personal fields are made visible here. Birthday and gender can still be switched to GONE
        // by hideHiddenFields, which runs afterwards.
        mFirstNameVisibility.postValue(View.VISIBLE);
        mMiddleNameVisibility.postValue(View.VISIBLE);
        mLastNameVisibility.postValue(View.VISIBLE);
        mSalutationVisibility.postValue(View.VISIBLE);
        mDisplayFormalNameContainerVisibility.postValue(View.VISIBLE);
        mBirthdayContainerVisibility.postValue(View.VISIBLE);
        mGenderVisibility.postValue(View.VISIBLE);

        // Organization name applies only to the page layout, so it is hidden for members.
        mOrganizationNameVisibility.postValue(View.GONE);
    }

    /**
     * Page layout: shows the organization name and hides every personal field, including the
     * username regardless of community settings.
     */
    private void enablePageFields() {
        // Address, city, state, zip, URL, contact, info, title and tags visibility are set by
        // neither layout method. Only hideHiddenFields may post GONE for them.
        mOrganizationNameVisibility.postValue(View.VISIBLE);

        mUsernameVisibility.postValue(View.GONE);
        mFirstNameVisibility.postValue(View.GONE);
        mMiddleNameVisibility.postValue(View.GONE);
        mLastNameVisibility.postValue(View.GONE);
        mSalutationVisibility.postValue(View.GONE);
        mDisplayFormalNameContainerVisibility.postValue(View.GONE);
        mBirthdayContainerVisibility.postValue(View.GONE);
        mGenderVisibility.postValue(View.GONE);
    }

    /**
     * Applies profile hidden-field settings by posting GONE for each field turned off. It never
     * posts VISIBLE, so it can only hide what a layout method or the default left showing.
     */
    private void hideHiddenFields() {
        // Each check is independent, so any mix of hidden fields is possible. The order of checks
        // makes no difference.
        if(!HiddenProfileFieldsUtils.isProfileAddressShown()) {
            mAddressVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileBirthdayShown()) {
            mBirthdayContainerVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileCityShown()) {
            mCityVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileEmailAddressShown()) {
            mDisplayedEmailAddressVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileGenderShown()) {
            mGenderVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileInfoShown()) {
            mInfoVisibility.postValue(View.GONE);
        }

        // One setting controls both the phone number and its extension, so they are always hidden
        // together.
        if(!HiddenProfileFieldsUtils.isProfilePhoneNumberShown()) {
            mPhoneNumberVisibility.postValue(View.GONE);
            mPhoneNumberExtVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileStateShown()) {
            mStateVisibility.postValue(View.GONE);
        }

        // Tags are hidden through their container visibility, matching how birthday and
        // formal-name visibility are handled for whole containers.
        if(!HiddenProfileFieldsUtils.isProfileTagsShown()) {
            mTagsContainerVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileTitleShown()) {
            mMemberTitleVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileUrlShown()) {
            mUrlVisibility.postValue(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileZipShown()) {
            mZipVisibility.postValue(View.GONE);
        }
    }
}
