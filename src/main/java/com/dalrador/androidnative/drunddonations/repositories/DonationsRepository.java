/*
 * Builds request parameters for the donation endpoints and sends them through the base
 * repository's requestGet or requestPost, passing results back through the caller's
 * CustomHttpResponseHandler. One instance is created lazily and shared by every caller of
 * getInstance.
 */
package com.dalrador.androidnative.drunddonations.repositories;

import android.app.Application;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.repositories.BaseRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;

import java.util.Map;

public class DonationsRepository extends BaseRepository {

	private static DonationsRepository mInstance = null;

	public static final String TAG = "DonationsRepository";

	private DonationsRepository() {
	}

	/**
	 * Returns a singleton
	 *
	 * @return DonationsRepository
	 */
	public static DonationsRepository getInstance() {
		if (mInstance == null) {
			mInstance = new DonationsRepository();
		}
		// The application context is stored again on every getInstance call, not only when the
		// instance is first created.
		mContext = (Application) Dalrador.getAppContext();
		return mInstance;
	}

	/**
	 * Perform a GET request to the Donation Causes
	 */
	public void getDonationCauses(CustomHttpResponseHandler responseHandler, int page, boolean hasDonations, int limit) {
		Map<String, Object> params = getBaseRequestParams(page, limit);
		if (hasDonations) {
			// The filter is sent only when hasDonations is true; when it is false the parameter is
			// left out entirely.
			params.put("has_donations", "on");
		}
		requestGet(Endpoints.getDonationCauses(), params, responseHandler);
	}

	/**
	 * Perform a GET request to the Donation Cause Listings
	 */
	public void getDonationCauseListings(CustomHttpResponseHandler responseHandler, int causeId, int page, int limit) {
		Map<String, Object> params = getBaseRequestParams(page, limit);
		params.put("cause_id", causeId);
		params.put("type", "donations");
		requestGet(Endpoints.getDonationCauseListings(), params, responseHandler);
	}

	public void createDonationCauseOrder(CustomHttpResponseHandler responseHandler, String amount) {
		// This order request uses the base parameters without page or limit, and is posted to the
		// same endpoint that getDonationCauses reads from.
		Map<String, Object> params = getBaseRequestParams();
		params.put("amount", amount);
		requestPost(Endpoints.getDonationCauses(), params, responseHandler);
	}
}
