/*
 * Shows a paged list of donation causes, fetched through DonationsRepository and drawn in a
 * recycler list with divider lines. onCreate builds the dataset and adapter, onCreateView wires up
 * the list layout, and initialize starts the first load only when the current membership has a
 * community; otherwise it shows a disabled-feature message. Each getData call requests one page of
 * up to 20 causes, and successful responses are parsed with Gson and appended to the shared
 * dataset. refresh empties the list and reloads, retrying every 100 ms while a load is still
 * running, and back presses close the activity only when the list is at the top.
 */
package com.dalrador.androidnative.drunddonations.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.DonationCause;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.drunddonations.adapters.CauseListRecyclerAdapter;
import com.dalrador.androidnative.drunddonations.models.DonationCauseResponse;
import com.dalrador.androidnative.drunddonations.repositories.DonationsRepository;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Headers;

public class DonationCauseListFragment extends RecyclerDalradorFragment implements Callbacks.BackStackUtils {
	public static final String TAG = "DonationCauseListFragment";
	private static final int LOAD_LIMIT = 20;

	/**
	 * In this class the list is appended to only by renderData and emptied only by refresh.
	 */
	private ArrayList<DonationCause> mDataset;

	public static DonationCauseListFragment newInstance() {
		return new DonationCauseListFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mDataset = new ArrayList<>();
		// The adapter holds this same list, so changing mDataset and then calling
		// notifyDataSetChanged is what updates the screen.
		mAdapter = new CauseListRecyclerAdapter(mDataset);
		mLoadLimit = LOAD_LIMIT;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_cause_list, container, false);

		mRecyclerLayout = v.findViewById(R.id.fragment_cause_list_recycler_layout);
		// Separators are added only when both a context and the separator drawable are available;
		// otherwise the list shows without dividers.
		if (getContext() != null) {
			final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.donation_cause_list_separator);
			if (drawable != null) {
				DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
				decoration.setDrawable(drawable);
				mRecyclerLayout.getRecyclerView().addItemDecoration(decoration);
			}
		}

		finishViewInit();
		return v;
	}

	@Override
	public void initialize() {
		// The flag makes initialize act once, so repeated calls do not start duplicate loads.
		if (!mIsInitialized) {
			mIsInitialized = true;

			DalradorMembership membership = Dalrador.getMembership();
			if ((membership != null) && (membership.community != null) && (getContext() != null)) {
				getData();
			} else {
				setFeatureEnabled(false);
				// requireNonNull throws a NullPointerException if the layout provides no
				// no-content view.
				Objects.requireNonNull(mRecyclerLayout.getNoContentView())
						.setData(getString(R.string.donations__feature_title), getString(com.dalrador.androidnative.core.R.string.common__feature_disabled_message), null);
			}
		}
	}

	@Override
	public int getTitle() {
		return com.dalrador.androidnative.core.R.string.donations__donation_cause_list__default_title_v1;
	}

	@Override
	protected void getData() {
		super.getData();
		CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String responseString) {
				DonationCauseResponse donationCauseResponse = Dalrador.mGson.fromJson(responseString, DonationCauseResponse.class);
				renderData(donationCauseResponse);
			}

			@Override
			protected void onFailure(int statusCode, Headers headers, String responseString) {
				onGetDataFailure("getDonationCauses()", statusCode, responseString, getResources().getString(R.string.donations__donation_cause_list__loading_error_user_message));
			}

			@Override
			protected void onFailureCompletion() {
				onGetDataFailureComplete();
			}
		};
		// Passing true makes the repository add has_donations=on to the request; mCurrentPage is
		// read here but never changed by this class.
		DonationsRepository.getInstance().getDonationCauses(responseHandler, mCurrentPage, true, mLoadLimit);
	}

	protected void renderData(DonationCauseResponse donationCauseResponse) {

		// A null response, null data or an empty page adds nothing, but finishRenderData below
		// still runs for every response.
		if ((donationCauseResponse != null) && (donationCauseResponse.data != null) && (donationCauseResponse.data.size() != 0)) {
			mDataset.addAll(donationCauseResponse.data);
			mAdapter.notifyDataSetChanged();
		}

		finishRenderData(donationCauseResponse);
	}

	@Override
	public void onNextPage() {
		getData();
	}

	@Override
	public void refresh() {
		// The loader is shown before the busy check, so it also appears while refresh waits for a
		// running load.
		mRecyclerLayout.showLoader();
		if (!mRecyclerLayout.isLoadingData()) {
			super.refresh();
			mDataset.clear();
			mAdapter.notifyDataSetChanged();
			getData();
		} else {
			// Retry once the current load has finished
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			}, 100);
		}
	}

	@Override
	public void setShouldCloseActivityOnBackPressed(boolean shouldCloseActivityOnBackPressed) {
		// Not used by this fragment
	}

	@Override
	public boolean shouldCloseActivityOnBackPressed() {
		// An offset of 0 or less means the list is scrolled to the very top.
		return (mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0);
	}

	@Override
	public void handleBackButtonPressed() {
		// When the list is not at the top, or the activity does not implement BackStackUtils, the
		// back press is ignored here.
		if ((shouldCloseActivityOnBackPressed()) && (getActivity() != null) && (getActivity() instanceof Callbacks.BackStackUtils)) {
			((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
			getActivity().onBackPressed();
		}
	}
}
