/*
 * Binds a donation cause to a title and an optional description, and keeps the cause so a tap on
 * the row opens the details screen for the cause bound last. Because the view is reused in lists,
 * setData must run on every bind.
 */
package com.dalrador.androidnative.drunddonations.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.models.DonationCause;
import com.dalrador.androidnative.drunddonations.activities.DonationCauseDetailsActivity;

/**
 * List row for one donation cause. A tap opens the listings of that cause.
 */
public class DonationCauseView extends LinearLayout {

	private TextView mTitleText;
	private TextView mDescriptionText;

	/**
	 * Read by the click listener at tap time, so it reflects the last setData.
	 */
	private DonationCause mDonationCause;

	public DonationCauseView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.donation_cause_view, this);

		mTitleText = findViewById(R.id.donation_cause_view_title_text);
		mDescriptionText = findViewById(R.id.donation_cause_view_description_text);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before any setData do nothing.
				if (mDonationCause != null) {
					getContext().startActivity(DonationCauseDetailsActivity.newIntent(getContext(), mDonationCause));
				}
			}
		});
	}

	public void setData(DonationCause donationCause) {
		mDonationCause = donationCause;

		// donationCause must not be null, since its fields are read directly.
		mTitleText.setText(donationCause.title);
		// A null or empty description hides the text view, so a reused row does not keep showing
		// an old description.
		if (donationCause.description != null && !donationCause.description.isEmpty()) {
			mDescriptionText.setText(donationCause.description);
			mDescriptionText.setVisibility(VISIBLE);
		} else {
			mDescriptionText.setVisibility(GONE);
		}
	}
}
