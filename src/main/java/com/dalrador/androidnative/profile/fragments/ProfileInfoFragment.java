/*
 * Builds the profile Info tab from a Membership. renderData clears a rows container, inflates one
 * label and value row per shown field, then shows or hides a no-content text. It is called from
 * onCreateView, initialize and setData, and returns early until the views, the membership and a
 * context are all present. The fragment also reports whether its scroll view is at the top and can
 * scroll there, for the back-button handling of Callbacks.FragmentBackStackUtils.
 */
package com.dalrador.androidnative.profile.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.util.HiddenProfileFieldsUtils;
import com.dalrador.androidnative.profile.R;

/**
 * The Info tab of a profile: the member's personal details, one labelled row each. A detail is
 * listed only when the member filled it in and the community does not hide it. setData may come
 * before or after the views exist; the rows are rebuilt from the latest membership whenever both
 * are there.
 */
public class ProfileInfoFragment extends BaseDalradorFragment implements Callbacks.FragmentBackStackUtils {

    private Membership mMembership;

    private NestedScrollView mScrollView;
    private LinearLayout mRowsContainer;
    private TextView mNoContentText;

    public static ProfileInfoFragment newInstance() {
        return new ProfileInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_info, container, false);
        mScrollView = view.findViewById(R.id.profile_info_scroll_view);
        mRowsContainer = view.findViewById(R.id.profile_info_rows_container);
        mNoContentText = view.findViewById(R.id.profile_info_no_content_text);

        // Covers the case where setData ran before the views were made. Without this call, a
        // membership set earlier would stay unshown.
        renderData();

        return view;
    }

    @Override
    public void initialize() {
        // Sets the base class flag and renders again, in case data and views are already there.
        mIsInitialized = true;
        renderData();
    }

    public void setData(Membership membership) {
        mMembership = membership;
        renderData();
    }

    private void renderData() {
        // Any missing piece makes this a no-op, and the later call that supplies it does the
        // rendering. getContext is null while the fragment is detached, and inflating rows needs a
        // context.
        if (mRowsContainer == null || mMembership == null || getContext() == null) {
            return;
        }

        // Rows are rebuilt from scratch on every call, so repeated setData calls do not duplicate
        // rows.
        mRowsContainer.removeAllViews();

        // Each field first checks its HiddenProfileFieldsUtils switch. Empty values are dropped by
        // addRow, so most checks here only test visibility.
        if (HiddenProfileFieldsUtils.isProfileEmailAddressShown()) {
            addRow(R.string.profile_info__email_address, mMembership.emailAddress);
        }

        // The phone number is tested for emptiness here so an extension alone never produces a
        // row. A number with an extension is formatted through the with-ext string; without an
        // extension the bare number is shown.
        if (HiddenProfileFieldsUtils.isProfilePhoneNumberShown() && !TextUtils.isEmpty(mMembership.phoneNumber)) {
            String phoneNumber = mMembership.phoneNumber;
            if (!TextUtils.isEmpty(mMembership.phoneNumberExt)) {
                phoneNumber = getString(R.string.profile_info__phone_number_with_ext, mMembership.phoneNumber, mMembership.phoneNumberExt);
            }
            addRow(R.string.profile_info__phone_number, phoneNumber);
        }

        if (HiddenProfileFieldsUtils.isProfileBirthdayShown()) {
            addRow(R.string.profile_info__birthday, mMembership.birthday);
        }

        if (HiddenProfileFieldsUtils.isProfileAddressShown()) {
            addRow(R.string.profile_info__address, mMembership.getFormattedAddress());
        }

        if (HiddenProfileFieldsUtils.isProfileGenderShown()) {
            addRow(R.string.profile_info__gender, mMembership.gender);
        }

        if (HiddenProfileFieldsUtils.isProfileUrlShown()) {
            addRow(R.string.profile_info__website, mMembership.url);
        }

        // Tags are an array, so null and length 0 are checked before joining. Two tags a and b
        // give the value "a, b".
        if (HiddenProfileFieldsUtils.isProfileTagsShown() && mMembership.tags != null && mMembership.tags.length > 0) {
            addRow(R.string.profile_info__tags, TextUtils.join(", ", mMembership.tags));
        }

        // The no-content text shows only when every field was hidden or empty, so that no row was
        // added.
        mNoContentText.setVisibility(mRowsContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void addRow(int labelResId, String value) {
        // Null or empty values add no row, which lets most fields skip their own emptiness check.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // Inflated with the container as parent but not attached, so the row gets the container's
        // layout params and is added explicitly below.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.profile_info_row, mRowsContainer, false);
        ((TextView) row.findViewById(R.id.profile_info_row_label)).setText(labelResId);
        ((TextView) row.findViewById(R.id.profile_info_row_value)).setText(value);
        mRowsContainer.addView(row);
    }

    @Override
    public int getTitle() {
        return R.string.profile_info__title;
    }

    @Override
    public boolean isScrolledToTop() {
        // Before the view exists there is nothing to scroll, so the tab counts as at the top.
        return mScrollView == null || mScrollView.getScrollY() <= 0;
    }

    @Override
    public void scrollToTop() {
        // Does nothing before the view exists.
        if (mScrollView != null) {
            mScrollView.smoothScrollTo(0, 0);
        }
    }
}
