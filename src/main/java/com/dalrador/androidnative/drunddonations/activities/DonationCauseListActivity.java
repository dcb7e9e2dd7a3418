/*
 * Sets up the toolbar and starts the cause list fragment declared in the layout.
 */
package com.dalrador.androidnative.drunddonations.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.drunddonations.fragments.DonationCauseListFragment;

/**
 * Entry screen of the donations module: the DonationCauseListFragment declared in the layout.
 */
public class DonationCauseListActivity extends BaseDalradorActivity {

	private DonationCauseListFragment mDonationCauseListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation_cause_list);

		Toolbar toolbar = findViewById(R.id.toolbar_donation_cause_list_activity);
		// Set before setSupportActionBar, so the toolbar keeps this title instead of the activity
		// label.
		toolbar.setTitle(com.dalrador.androidnative.core.R.string.donations__donation_cause_list__default_title_v1);
		setSupportActionBar(toolbar);

		// Looked up after setContentView, which creates the layout's fragment. initialize runs on
		// every creation of the activity, including after a configuration change.
		mDonationCauseListFragment = (DonationCauseListFragment) getSupportFragmentManager().findFragmentById(R.id.donation_cause_list_fragment);
		if (mDonationCauseListFragment != null) {
			mDonationCauseListFragment.initialize();
		}
	}
}
