/*
 * Response model for a page of donation causes; the paging fields come from BasePaginatedResponse.
 */
package com.dalrador.androidnative.drunddonations.models;

import com.dalrador.androidnative.core.models.DonationCause;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

import java.util.ArrayList;

/**
 * One page of donation causes.
 */
public class DonationCauseResponse extends BasePaginatedResponse {

	public ArrayList<DonationCause> data;

}
