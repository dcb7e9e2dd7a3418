/*
 * Rebuilds the donation cause from the JSON string in its intent and hands it to the listing
 * fragment declared in its layout. newIntent and onCreate must agree on the key and on the Gson
 * round trip. The fragment starts only when both the fragment and the cause are present.
 */
package com.dalrador.androidnative.drunddonations.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.DonationCause;
import com.dalrador.androidnative.drunddonations.fragments.DonationListingListFragment;

/**
 * Shows the listings of one donation cause, passed as JSON under "data".
 */
public class DonationCauseDetailsActivity extends BaseDalradorActivity {

	/**
	 * Extra key shared by newIntent and onCreate.
	 */
	private static final String KEY_DATA = "data";

	private DonationListingListFragment mDonationListingListFragment;

	public static Intent newIntent(Context context, DonationCause donationCause) {
		Intent intent = new Intent(context, DonationCauseDetailsActivity.class);
		// The cause travels as a JSON string, so only what Gson serializes reaches the new screen.
		intent.putExtra(KEY_DATA, Dalrador.mGson.toJson(donationCause));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation_cause_details);

		Toolbar toolbar = findViewById(R.id.toolbar_donation_cause_details_activity);
		// Set before setSupportActionBar, so the toolbar keeps this title instead of the activity
		// label.
		toolbar.setTitle(com.dalrador.androidnative.core.R.string.donations__donation_details__default_title_v1);
		setSupportActionBar(toolbar);

		// When the extra is missing, fromJson gets null and returns null, and the fragment is then
		// left uninitialized.
		DonationCause donationCause = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_DATA), DonationCause.class);

		// The fragment is declared in the layout, so it exists once setContentView has run. The
		// cast fails if that id holds a different fragment type.
		mDonationListingListFragment = (DonationListingListFragment) getSupportFragmentManager().findFragmentById(R.id.donation_listing_list_fragment);
		// The cause must be set before initialize, which reads it for the title and the request.
		if (mDonationListingListFragment != null && donationCause != null) {
			mDonationListingListFragment.setCause(donationCause);
			mDonationListingListFragment.initialize();
		}
	}
}
