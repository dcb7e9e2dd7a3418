/*
 * Binds a DonationCause to the DonationCauseView that serves as this holder's item view, so
 * whoever binds the holder only needs to pass the cause.
 */
package com.dalrador.androidnative.drunddonations.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.dalrador.androidnative.core.models.DonationCause;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.drunddonations.views.DonationCauseView;

public class DonationCauseViewHolder extends BaseViewHolder {

	/**
	 * This is the same object as itemView, kept with its own type so that each bind calls the
	 * view's setData without casting again.
	 */
	private DonationCauseView mDonationCauseView;

	public DonationCauseViewHolder(@NonNull View itemView) {
		super(itemView);
		// itemView must be a DonationCauseView, or construction throws ClassCastException.
		mDonationCauseView = (DonationCauseView) itemView;
	}

	/**
	 * A null argument, or one that is not a DonationCause, is ignored, and the view keeps whatever
	 * it showed before.
	 */
	@Override
	public void setData(Object data) {
		if (data instanceof DonationCause) {
			mDonationCauseView.setData((DonationCause) data);
		}
	}
}
