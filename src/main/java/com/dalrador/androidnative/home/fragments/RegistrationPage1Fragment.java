/*
 * Runs the first page of a registration form: an optional community chooser, an optional display
 * username, first and last name, and a birthday picked from a date dialog. onCreateView binds the
 * views, wires focus, text and click listeners, seeds the birthday, and registers a local
 * broadcast receiver that delivers the community chosen in a separate activity. The Next button
 * runs validateData, which marks empty required fields, and only on success tells a hosting
 * RegistrationActivity to move on. The host can then read the entered values with getData, push
 * server-side messages back with setErrors, and ask hasErrors whether any field is still flagged.
 * Per-field boolean flags are shared between validation, server errors and the listeners that
 * clear them again.
 */
package com.dalrador.androidnative.home.fragments;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.responses.RegistrationErrorResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.core.views.CustomButton;
import com.dalrador.androidnative.home.activities.CommunitySelectorActivity;
import com.dalrador.androidnative.home.activities.RegistrationActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A field is flagged by validateData or setErrors and unflagged by the listeners set up in
 * onCreateView, so each field's look always follows its m...Error flag.
 */
public class RegistrationPage1Fragment extends BaseDalradorFragment {

    private LinearLayout mChooseCommunityViewContainer;
    private LinearLayout mUsernameOuterContainer;

    private TextView mChooseCommunityHeaderText;
    private TextView mChosenCommunityText;
    private EditText mUsernameEditText;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private TextView mBirthdayText;
    private CustomButton mNextButton;

    private AppCompatImageView mChooseCommunityIcon;

    private FrameLayout mChooseCommunityFieldBackground;
    private FrameLayout mUsernameEditTextContainer;
    private FrameLayout mFirstNameEditTextContainer;
    private FrameLayout mLastNameEditTextContainer;
    private FrameLayout mBirthdayEditTextContainer;

    private FrameLayout mUsernameEditTextInnerContainer;
    private FrameLayout mFirstNameEditTextInnerContainer;
    private FrameLayout mLastNameEditTextInnerContainer;
    private FrameLayout mBirthdayEditTextInnerContainer;


    private TextView mChooseCommunityErrorText;

    private TextView mUsernameErrorText;
    private TextView mFirstNameErrorText;
    private TextView mLastNameErrorText;
    private TextView mBirthdayErrorText;

    private FrameLayout mChooseCommunitySelectableLayout;

    private BroadcastReceiver mCommunitySelectedReceiver;

    /**
     * The chosen birthday; onCreateView seeds it to thirteen years before now and the date dialog
     * overwrites only its year, month and day.
     */
    private Calendar mBirthday;

    /**
     * Error flags read by the focus listeners to pick a background, cleared by the text watchers,
     * and combined by hasErrors; the username flag is only ever set by setErrors.
     */
    private boolean mHasUsernameError = false;
    private boolean mHasFirstNameError = false;
    private boolean mHasLastNameError = false;
    private boolean mHasBirthdayError = false;
    private boolean mHasCommunitySelectorError = false;

    /**
     * Stays null until the selection broadcast arrives with a community that parses; validateData
     * rejects null only while the selector is in use.
     */
    private Community mSelectedCommunity;

    /**
     * May be set by setUseCommunitySelector before the view exists, so onCreateView applies the
     * stored value when it builds the layout.
     */
    private boolean mUseCommunitySelector = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_page_1, container, false);

        mChooseCommunityViewContainer = view.findViewById(R.id.registration_form_choose_community_view_container);
        mChooseCommunityHeaderText = view.findViewById(com.dalrador.androidnative.home.R.id.registration_form_choose_community_header_text);
        mChosenCommunityText = view.findViewById(com.dalrador.androidnative.home.R.id.registration_form_choose_community_text);
        mChooseCommunityIcon = view.findViewById(com.dalrador.androidnative.home.R.id.registration_form_choose_community_icon);
        mChooseCommunityFieldBackground = view.findViewById(com.dalrador.androidnative.home.R.id.registration_form_choose_community_container);
        mChooseCommunitySelectableLayout = view.findViewById(com.dalrador.androidnative.home.R.id.registration_form_choose_community_selectable_background);
        mChooseCommunityErrorText = view.findViewById(com.dalrador.androidnative.home.R.id.registration_form_choose_community_error_text);

        // The chooser is a separate activity; its choice comes back through the local broadcast
        // handled in initBroadcastReceivers, not through an activity result.
        mChooseCommunitySelectableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CommunitySelectorActivity.newIntent(getContext()));
            }
        });

        // Same visibility rule as setUseCommunitySelector, repeated here because that setter
        // cannot touch views that did not yet exist when it ran.
        if (mUseCommunitySelector) {
            mChooseCommunityViewContainer.setVisibility(View.VISIBLE);
        } else {
            mHasCommunitySelectorError = false;
            mChooseCommunityViewContainer.setVisibility(View.GONE);
        }

        mUsernameOuterContainer = view.findViewById(R.id.registration_form_username_outer_container);

        // The initial username visibility follows the current membership's community; a community
        // later picked in the chooser overrides it in the broadcast receiver. With no membership
        // or no community the field stays hidden.
        DalradorMembership membership = Dalrador.getMembership();

        if (membership != null && membership.community != null && membership.community.isProfileDisplayUsernameShown()) {
            mUsernameOuterContainer.setVisibility(View.VISIBLE);
        } else {
            mUsernameOuterContainer.setVisibility(View.GONE);
        }

        mUsernameEditText = view.findViewById(R.id.registration_form_username_edit_text);
        mUsernameEditTextContainer = view.findViewById(R.id.registration_form_username_container);
        mUsernameErrorText = view.findViewById(R.id.registration_form_username_error_text);

        mFirstNameEditText = view.findViewById(R.id.registration_form_first_name_edit_text);
        mLastNameEditText = view.findViewById(R.id.registration_form_last_name_edit_text);
        mBirthdayText = view.findViewById(R.id.registration_form_birthday_edit_text);
        mFirstNameEditTextContainer = view.findViewById(R.id.registration_form_first_name_container);
        mLastNameEditTextContainer = view.findViewById(R.id.registration_form_last_name_container);
        mBirthdayEditTextContainer = view.findViewById(R.id.registration_form_birthday_container);
        mNextButton = view.findViewById(R.id.registration_form_page_1_next_button);

        mFirstNameErrorText = view.findViewById(R.id.registration_form_first_name_error_text);
        mLastNameErrorText = view.findViewById(R.id.registration_form_last_name_error_text);
        mBirthdayErrorText = view.findViewById(R.id.registration_form_birthday_error_text);

        mUsernameEditTextInnerContainer = view.findViewById(R.id.registration_form_username_inner_container);
        mFirstNameEditTextInnerContainer = view.findViewById(R.id.registration_form_first_name_inner_container);
        mLastNameEditTextInnerContainer = view.findViewById(R.id.registration_form_last_name_inner_container);
        mBirthdayEditTextInnerContainer = view.findViewById(R.id.registration_form_birthday_inner_container);

        // Tapping the padded frame around a field moves focus into its EditText, so the whole
        // frame acts as the touch target.
        mUsernameEditTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUsernameEditText.requestFocus();
            }
        });

        mFirstNameEditTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirstNameEditText.requestFocus();
            }
        });

        mLastNameEditTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastNameEditText.requestFocus();
            }
        });

        // The birthday is chosen from a dialog, not typed, so this hides the soft keyboard and
        // drops focus from the text fields first; dropping focus also makes their focus listeners
        // swap the active background for the inactive or error one.
        View.OnClickListener birthdayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        // Any view's window token names the fragment's window, so the first-name
                        // field's token serves to hide a keyboard opened by any of the fields.
                        imm.hideSoftInputFromWindow(mFirstNameEditText.getWindowToken(), 0);
                    }
                }

                mUsernameEditText.clearFocus();
                mFirstNameEditText.clearFocus();
                mLastNameEditText.clearFocus();

                openDatePicker();
            }
        };

        mBirthdayEditTextContainer.setOnClickListener(birthdayClickListener);
        mBirthdayText.setOnClickListener(birthdayClickListener);

        // Gaining focus always shows the active background; losing it shows the error background
        // while the field's flag is set and the inactive one otherwise.
        mUsernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mUsernameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_active_background);
                } else {
                    if (mHasUsernameError) {
                        mUsernameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
                    } else {
                        mUsernameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_inactive_background);
                    }
                }
            }
        });

        mFirstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_active_background);
                } else {
                    if (mHasFirstNameError) {
                        mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
                    } else {
                        mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_inactive_background);
                    }
                }
            }
        });

        mLastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_active_background);
                } else {
                    if (mHasLastNameError) {
                        mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
                    } else {
                        mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_inactive_background);
                    }
                }
            }
        });

        // Clears a username error on the first edit after it was raised; later edits do nothing
        // because the flag is already false. The active background is used since the field being
        // typed in has focus.
        mUsernameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasUsernameError) {
                    mHasUsernameError = false;
                    mUsernameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_active_background);
                    mUsernameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.white));
                    mUsernameErrorText.setVisibility(View.GONE);
                }
            }
        });

        mFirstNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasFirstNameError) {
                    mHasFirstNameError = false;
                    mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_active_background);
                    mFirstNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.white));
                    mFirstNameErrorText.setVisibility(View.GONE);
                }
            }
        });

        mLastNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasLastNameError) {
                    mHasLastNameError = false;
                    mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_active_background);
                    mLastNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.white));
                    mLastNameErrorText.setVisibility(View.GONE);
                }
            }
        });

        // The birthday text only changes when the date dialog writes it, so choosing a date is
        // what clears a birthday error.
        mBirthdayText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasBirthdayError) {
                    mHasBirthdayError = false;
                    mBirthdayEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_active_background);
                    mBirthdayEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.white));
                    mBirthdayErrorText.setVisibility(View.GONE);
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateData marks every failing field at once rather than stopping at the
                // first, so the user sees all problems from one tap.
                if (validateData()) {
                    if (getActivity() != null && getActivity() instanceof RegistrationActivity)
                        ((RegistrationActivity) getActivity()).onFirstPageCompleted();
                }
            }
        });

        // Default birthday is today minus thirteen years; Calendar.add keeps the month and day,
        // except that a February 29 start lands on February 28 when the target year has no leap
        // day.
        mBirthday = Calendar.getInstance();
        mBirthday.add(Calendar.YEAR, -13);
        // Setting this text runs the birthday watcher added above, but the flag is still false at
        // this point so nothing changes.
        mBirthdayText.setText(TimestampUtils.getMonthDayYearString(getContext(), mBirthday));

        // Runs on every view creation; it replaces any earlier receiver, so a recreated view does
        // not leave two receivers updating the form.
        initBroadcastReceivers();

        return view;
    }

    private void initBroadcastReceivers() {
        if (getContext() != null) {
            // The old receiver still points at views from the previous layout, so it is
            // unregistered before a new one is made.
            if (mCommunitySelectedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCommunitySelectedReceiver);
            }

            mCommunitySelectedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra named data carries the community as JSON, which is parsed with the
                    // shared Gson instance; the error flag is cleared even when parsing yields
                    // null, though the form is then left as it was.
                    mSelectedCommunity = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Community.class);
                    mHasCommunitySelectorError = false;

                    if (mSelectedCommunity != null) {
                        // Restores the normal look after a possible selector error: dark text,
                        // hidden error message, neutral icon tint and inactive field background.
                        mChosenCommunityText.setText(mSelectedCommunity.name);
                        mChosenCommunityText.setTextColor(getResources().getColor(com.dalrador.androidnative.home.R.color.primary_black));
                        mChooseCommunityErrorText.setVisibility(View.GONE);
                        mChooseCommunityIcon.setColorFilter(getResources().getColor(com.dalrador.androidnative.home.R.color.secondary_black_opaque), PorterDuff.Mode.SRC_IN);
                        mChooseCommunityFieldBackground.setBackground(getResources().getDrawable(com.dalrador.androidnative.home.R.drawable.registration_form_field_inactive_background));

                        // The picked community decides whether the display-username field shows,
                        // replacing the choice made from the membership in onCreateView.
                        if (mSelectedCommunity.isProfileDisplayUsernameShown()) {
                            mUsernameOuterContainer.setVisibility(View.VISIBLE);
                        } else {
                            mUsernameOuterContainer.setVisibility(View.GONE);
                        }
                    }

                }
            };

            // Listens only on the app's LocalBroadcastManager for the action named here; the
            // sender must use the same action string and the data extra.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver((mCommunitySelectedReceiver), new IntentFilter("com.dalrador.community.selected"));
        }
    }

    @Override
    public void initialize() {
        // Only sets the inherited flag; all view setup is done in onCreateView.
        mIsInitialized = true;
    }

    private void openDatePicker() {
        if (getContext() != null) {
            // DatePickerDialog uses the same zero-based month as Calendar, so month goes straight
            // into set(). set() changes only the date, so the time of day from
            // Calendar.getInstance() stays.
            DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.DateTimePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    mBirthday.set(year, month, dayOfMonth);
                    mBirthdayText.setText(TimestampUtils.getMonthDayYearString(getContext(), mBirthday));
                }
            }, mBirthday.get(Calendar.YEAR), mBirthday.get(Calendar.MONTH), mBirthday.get(Calendar.DATE));

            // Caps the dialog at the current moment so no future birthday can be picked; there is
            // no lower bound.
            dialog.getDatePicker().setMaxDate(new Date().getTime());

            dialog.show();
        }
    }

    /**
     * Checks the form on the device and marks each failing field with the error background, red
     * inner fill and message; returns false if any check fails. Flags are only set here, never
     * cleared, so earlier errors stay until their watchers or the receiver clear them.
     */
    public boolean validateData() {
        boolean retVal = true;

        // The community is required only while the selector is shown; when hidden a null community
        // passes.
        if (mUseCommunitySelector && mSelectedCommunity == null) {
            retVal = false;
            mHasCommunitySelectorError = true;
            mChooseCommunityErrorText.setVisibility(View.VISIBLE);
            mChooseCommunityIcon.setColorFilter(getResources().getColor(com.dalrador.androidnative.home.R.color.torch_red), PorterDuff.Mode.SRC_IN);
            mChooseCommunityFieldBackground.setBackground(getResources().getDrawable(com.dalrador.androidnative.home.R.drawable.registration_form_field_error_background));
        }

        if (mSelectedCommunity != null && mSelectedCommunity.isProfileDisplayUsernameShown() && mUsernameEditText.getText().toString().trim().length() == 0) {
            // The display username is not required.
        }

        // Whitespace-only input counts as empty because the text is trimmed before the length
        // check.
        if (mFirstNameEditText.getText().toString().trim().length() == 0) {
            retVal = false;
            mHasFirstNameError = true;
            mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mFirstNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
            mFirstNameErrorText.setText(getResources().getString(R.string.registration_error_required_field));
            mFirstNameErrorText.setVisibility(View.VISIBLE);
        }

        if (mLastNameEditText.getText().toString().trim().length() == 0) {
            retVal = false;
            mHasLastNameError = true;
            mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mLastNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
            mLastNameErrorText.setText(getResources().getString(R.string.registration_error_required_field));
            mLastNameErrorText.setVisibility(View.VISIBLE);
        }

        // mBirthday is assigned in onCreateView before any validation can run, so this branch
        // depends on that seeding order.
        if (mBirthday == null) {
            retVal = false;
            mHasBirthdayError = true;
            mBirthdayEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mBirthdayEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
            mBirthdayErrorText.setText(getResources().getString(R.string.registration_error_required_field));
            mBirthdayErrorText.setVisibility(View.VISIBLE);
        }

        return retVal;
    }

    /**
     * Builds the page's request values from the current view state; text fields are trimmed and
     * left out entirely when empty, not sent as empty strings. The community goes in as a JSON
     * string of the whole object.
     */
    public HashMap<String, Object> getData() {
        HashMap<String, Object> data = new HashMap<>();

        if(mSelectedCommunity != null) {
            data.put("community", Dalrador.mGson.toJson(mSelectedCommunity));
        }

        if (mUsernameEditText.getText().toString().trim().length() != 0) {
            data.put("display_username", mUsernameEditText.getText().toString().trim());
        }

        if (mFirstNameEditText.getText().toString().trim().length() != 0) {
            data.put("first_name", mFirstNameEditText.getText().toString().trim());
        }

        if (mLastNameEditText.getText().toString().trim().length() != 0) {
            data.put("last_name", mLastNameEditText.getText().toString().trim());
        }

        if (mBirthday != null) {
            // The birthday is split into three keys: birthday_0 is the year, birthday_1 the
            // Calendar month, which counts from zero so January is sent as 0, and birthday_2 the
            // day of the month.
            data.put("birthday_2", mBirthday.get(Calendar.DAY_OF_MONTH));
            data.put("birthday_1", mBirthday.get(Calendar.MONTH));
            data.put("birthday_0", mBirthday.get(Calendar.YEAR));
        }

        return data;
    }

    /**
     * Shows server-side errors on the matching fields; only the first message of each list is
     * shown, and a null, empty or null-first list leaves that field unchanged. Fields already
     * flagged keep their state, since nothing is cleared here.
     */
    public void setErrors(RegistrationErrorResponse.Errors i_Errors) {
        if (i_Errors.firstName != null && i_Errors.firstName.size() > 0 && i_Errors.firstName.get(0) != null) {
            mHasFirstNameError = true;
            mFirstNameErrorText.setText(i_Errors.firstName.get(0).message);
            mFirstNameErrorText.setVisibility(View.VISIBLE);
            mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mFirstNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }

        if (i_Errors.lastName != null && i_Errors.lastName.size() > 0 && i_Errors.lastName.get(0) != null) {
            mHasLastNameError = true;
            mLastNameErrorText.setText(i_Errors.lastName.get(0).message);
            mLastNameErrorText.setVisibility(View.VISIBLE);
            mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mLastNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }

        if (i_Errors.birthday != null && i_Errors.birthday.size() > 0 && i_Errors.birthday.get(0) != null) {
            mHasBirthdayError = true;
            mBirthdayErrorText.setText(i_Errors.birthday.get(0).message);
            mBirthdayErrorText.setVisibility(View.VISIBLE);
            mBirthdayEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mBirthdayEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }

        // Username errors come only from the server, because validateData never checks the
        // username; the flag makes the focus listener keep the error background after the field
        // loses focus.
        if (i_Errors.displayUsername != null && i_Errors.displayUsername.size() > 0 && i_Errors.displayUsername.get(0) != null) {
            mHasUsernameError = true;
            mUsernameErrorText.setText(i_Errors.displayUsername.get(0).message);
            mUsernameErrorText.setVisibility(View.VISIBLE);
            mUsernameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mUsernameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }
    }

    /**
     * When the view already exists, the selector's visibility changes here, and hiding it also
     * clears its error flag.
     */
    public void setUseCommunitySelector(boolean i_UseCommunitySelector) {
        mUseCommunitySelector = i_UseCommunitySelector;

        // When called before onCreateView the container is still null, so only the flag is stored
        // here.
        if (mChooseCommunityViewContainer != null) {
            if (mUseCommunitySelector) {
                mChooseCommunityViewContainer.setVisibility(View.VISIBLE);
            } else {
                mHasCommunitySelectorError = false;
                mChooseCommunityViewContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True while any field is still marked; each flag drops when its field is edited, the
     * community flag when a selection arrives or the selector is hidden.
     */
    public boolean hasErrors() {
        return mHasCommunitySelectorError || mHasUsernameError || mHasFirstNameError || mHasLastNameError || mHasBirthdayError;
    }

    @Override
    public int getTitle() {
        // String resource id that the base fragment uses as this page's title.
        return R.string.title_activity_registration;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed here rather than when the view is destroyed, so it lives for the
        // whole fragment; a recreated view replaces it through initBroadcastReceivers.
        if (getContext() != null && mCommunitySelectedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCommunitySelectedReceiver);
        }

        super.onDestroy();
    }
}
