/*
 * Shows a list of store points bundles with the member's current points balance above it, built on
 * the shared recycler fragment's loading and paging flow. initialize only proceeds when the cached
 * membership's community has the STORE feature; it then creates the view model, whose
 * current-points value drives the balance text, and calls getData. getData starts two independent
 * requests: bundles are parsed and appended to mDataset, which the adapter reads directly, and the
 * balance goes to the view model and to the globally cached membership. refresh clears the list
 * and reloads, deferring itself while a load is still running, and back presses close the activity
 * only when the list is scrolled to the top.
 */
package com.dalrador.androidnative.drundstore.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.models.responses.DalradorMembershipResponse;
import com.dalrador.androidnative.core.models.responses.StoreItemResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.adapters.StorePointsBundleRecyclerAdapter;
import com.dalrador.androidnative.drundstore.repositories.StoreRepository;
import com.dalrador.androidnative.drundstore.viewmodels.StorePointsBundlesFragmentViewModel;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Headers;

/**
 * The type Points bundles fragment.
 */
public class PointsBundlesFragment extends RecyclerDalradorFragment implements Callbacks.BackStackUtils {
    /**
     * The constant TAG.
     */
    private static final String TAG = "PointsBundlesFragment";
    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * The M view model.
     */
    private StorePointsBundlesFragmentViewModel mViewModel;
    /**
     * The M dataset.
     */
    private ArrayList<StoreItem> mDataset;
    /**
     * The M points balance.
     */
    private TextView mPointsBalance;

    /**
     * New instance of store points fragment.
     *
     * @return New PointsBundlesFragment instance.
     */
    public static PointsBundlesFragment newInstance() {
        return new PointsBundlesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
        // Created before the adapter because the adapter is built over this same list; later
        // clears and additions mutate it in place and then notify the adapter, so the field must
        // not be reassigned.
        mDataset = new ArrayList<>();

        //Setup the adapter.
        mAdapter = new StorePointsBundleRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_points, container, false);

        mPointsBalance = rootView.findViewById(R.id.store_points_fragment_balance);
        mRecyclerLayout = rootView.findViewById(R.id.store_points_fragment_recycler_layout);

        //Add divider to the recycler view.
        if (this.getContext() != null) {
            // Divider height is 8 density-independent units converted to pixels with the global
            // screen density, e.g. a density of 2.0 gives 16 pixels; no divider is added while the
            // fragment has no context.
            mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this.getContext())
                    .colorResId(R.color.white)
                    .size((int) (Dalrador.mDensity * 8)).
                            build());
        }
        // Runs after mRecyclerLayout is assigned here and mAdapter was created in onCreate, so the
        // base-class setup sees both.
        finishViewInit();

        return rootView;
    }

    @Override
    public void refresh() {
        // The loader is shown before the busy check, so it appears even when the refresh is
        // deferred.
        mRecyclerLayout.showLoader();
        // While a load is still running, the whole refresh is retried every 100 ms until
        // isLoadingData reports false, so clearing the list and the new request never overlap a
        // pending response.
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            // Cleared after the base refresh and before getData, so the first page of the new load
            // is appended to an empty list.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            // Retry once the current load has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PointsBundlesFragment.this.refresh();
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // mViewModel only exists after initialize, and renderPoints writes to it, so the balance
        // is re-fetched on resume only once initialization has happened.
        if(isInitialized()) {
            updateUserPoints();
        }
    }

    @Override
    protected void getData() {
        super.getData();

        // Both requests have their own handlers and run independently; their responses may arrive
        // in either order.
        updatePointsBundles();
        updateUserPoints();
    }

    private void updatePointsBundles() {
        CustomHttpResponseHandler pointsBundlesResponseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                //Parse response
                if (response != null) {
                    try {
                        // Any exception from parsing or rendering is reported with the raw
                        // response as a tag and then ends the load through
                        // onGetDataFailureComplete.
                        StoreItemResponse storeItemResponse = Dalrador.mGson.fromJson(response, StoreItemResponse.class);
                        renderData(storeItemResponse);
                    } catch (Exception e) {
                        HashMap<String, String> tags = new HashMap<>();
                        tags.put("response", response);
                        RavenUtils.reportError(new Exception("updatePointsBundles: Error: response returned unexpected result, expected: StoreItemResponse"), tags);
                        onGetDataFailureComplete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // getResources needs an attached context, so a failure arriving after detach is
                // dropped.
                if (PointsBundlesFragment.this.getContext() != null) {
                    onGetDataFailure("updatePointsBundles: ", statusCode, response, PointsBundlesFragment.this.getResources().getString(com.dalrador.androidnative.core.R.string.toast_message_store_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        };

        StoreRepository.getInstance().getStorePointsBundles(null, pointsBundlesResponseHandler);
    }

    private void updateUserPoints() {
        CustomHttpResponseHandler pointsResponseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                renderPoints(Dalrador.mGson.fromJson(response, DalradorMembershipResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.d(TAG + "onFailure: ");
                if (PointsBundlesFragment.this.getContext() != null) {
                    onGetDataFailure("updateUserPoints: ", statusCode, response, PointsBundlesFragment.this.getResources().getString(com.dalrador.androidnative.core.R.string.toast_message_store_points_error));
                }
            }

            // Left empty, so a failed balance request does not end the list's loading state; only
            // the bundles handler does that.
            @Override
            protected void onFailureCompletion() {
            }
        };

        StoreRepository.getInstance().getStoreMembershipForPoints(pointsResponseHandler);
    }

    private void renderPoints(DalradorMembershipResponse response) {
        // A missing response, empty data array, null first entry, null membership or a
        // pointsBalance of -1 are all reported instead of shown; only the first element of data is
        // ever read.
        if (response == null || response.data == null || response.data.length == 0 || response.data[0] == null || response.data[0].membership == null || response.data[0].membership.pointsBalance == -1) {
            RavenUtils.reportError(new Exception(PointsBundlesFragment.TAG + ": renderPoints: DalradorMembership didn't have pointsBalance value set."), null);
        } else {
            // Setting the value triggers the observer registered in initializeViewModel, which
            // updates the balance text.
            mViewModel.setCurrentPoints(response.data[0].membership.pointsBalance);

            //Set the points balance to the globally cached membership settings.
            DalradorMembership membership = Dalrador.getMembership();
            // The cached membership is updated and stored back only when one with a membership
            // part is already cached; otherwise nothing is cached.
            if (membership != null && membership.membership != null) {
                membership.membership.pointsBalance = response.data[0].membership.pointsBalance;
                Dalrador.setMembership(membership);
            }
        }
    }

    /**
     * Render data.
     *
     * @param response the response
     */
    protected void renderData(StoreItemResponse response) {
        // Empty or missing pages leave the list untouched, but finishRenderData is called with the
        // response either way.
        if (response.data != null && response.data.size() != 0) {
            mDataset.addAll(response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        // An offset of 0 or less means the list is at its top.
        return this.mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldCloseActivityOnBackPressed) {
        //Do nothing for now.
    }

    @Override
    public void onNextPage() {
        // Each next page re-runs both requests, so the balance is fetched again along with the
        // bundles.
        getData();
    }

    @Override
    public void initialize() {
        if (!mIsInitialized) {
            AppCompatActivity activity = ContextUtils.findAppCompatActivity(this.getContext());

            DalradorMembership membership = Dalrador.getMembership();
            // Without a cached membership, its community, the STORE feature or an attached
            // context, the feature is disabled and the no-content view shows the disabled title
            // and message; mIsInitialized stays false, so a later call checks again.
            if (membership == null || membership.community == null || !membership.community.hasFeature(FeatureTypes.STORE) || this.getContext() == null) {
                setFeatureEnabled(false);
                Objects.requireNonNull(mRecyclerLayout.getNoContentView()).setData(this.getString(com.dalrador.androidnative.core.R.string.pages__store_list__feature_disabled_title), this.getString(com.dalrador.androidnative.core.R.string.common__feature_disabled_message), null);
            } else if (activity != null) {
                initializeViewModel(activity, StoreRepository.getInstance());
                mIsInitialized = true;
                getData();
            }
        }
    }

    /**
     * Initialize view model.
     *
     * @param activity the activity
     * @param repo     the repo
     */
    private void initializeViewModel(final AppCompatActivity activity, final StoreRepository repo) {
        mViewModel = new StorePointsBundlesFragmentViewModel(repo);

        // The observer is tied to the fragment's lifecycle. It is added only
        // once because initialize guards on mIsInitialized.
        mViewModel.getCurrentPoints().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer balance) {
                // The balance is grouped by the default locale's integer format and then put into
                // the points-suffix string, e.g. 12500 becomes 12,500 in an English locale.
                mPointsBalance.setText(String.format(getResources().getString(R.string.common__pts_suffix), NumberFormat.getIntegerInstance().format(balance)));
            }
        });
    }

    @Override
    public void handleBackButtonPressed() {
        // The host activity is told to close and handed the back press only when the list is at
        // the top and the activity implements BackStackUtils; otherwise the press is ignored here.
        if (this.shouldCloseActivityOnBackPressed() && this.getActivity() != null && this.getActivity() instanceof Callbacks.BackStackUtils) {
            ((Callbacks.BackStackUtils) this.getActivity()).setShouldCloseActivityOnBackPressed(true);
            this.getActivity().onBackPressed();
        }
    }

    @Override
    public int getTitle() {
        return R.string.store__fragment_point_bundles_title;
    }
}
