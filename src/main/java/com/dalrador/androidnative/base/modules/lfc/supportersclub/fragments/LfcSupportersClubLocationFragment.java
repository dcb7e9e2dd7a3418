/*
 * Shows a paged vertical list of supporters club locations for one group id. The group id comes
 * from setData and must be set before getData does anything, since -1 makes it return at once;
 * initialize binds an adapter to the shared mDataset list and loads the first page. Each page
 * comes from ClubSupportersRepository, is parsed with Gson and appended to mDataset, after which
 * the adapter is notified. Scrolling near the end and onNextPage fetch further pages, while
 * refresh empties the list and starts over. Back presses first scroll the list to the top and only
 * let the activity close once it is already there.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.models.MembershipLocationsResponse;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.adapters.LfcSupportersClubLocationsRecyclerAdapter;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.LocationsDividerItemDecoration;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PreCachingLayoutManager;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class LfcSupportersClubLocationFragment extends RecyclerDalradorFragment
        implements Callbacks.BackStackUtils {
    private static final String TAG = "LfcSupportersClubLocationFragment";
    private static final int LOAD_LIMIT = 20;
    /**
     * Stays -1 until setData is called; getData treats -1 as no group and sends no request.
     */
    private int mGroupId = -1;
    /**
     * Same list instance the adapter is built on, so appending in renderGroupLocations or clearing
     * in refresh only needs a notifyDataSetChanged to show up.
     */
    private ArrayList<Object> mDataset;
    /**
     * Built in onCreate and used both as the recycler's layout manager and by the scroll listener
     * to read item positions.
     */
    protected PreCachingLayoutManager mRecyclerViewManager;

    public static LfcSupportersClubLocationFragment newInstance() {
        return new LfcSupportersClubLocationFragment();
    }

    @Override
    public void initialize() {
        Log.d(TAG,"initialize: ");
        if (mIsInitialized) {
            //already initialized;
            return;
        }
        mIsInitialized = true;
        // mDataset is created in onCreate, so initialize must run after onCreate or the adapter is
        // built on a null list.
        mAdapter = new LfcSupportersClubLocationsRecyclerAdapter(mDataset);
        // If the view does not exist yet, the adapter is only stored here and not attached to the
        // recycler.
        if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
        }
        getData();
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerViewManager = new PreCachingLayoutManager(getContext());
        mRecyclerViewManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLoadLimit = LOAD_LIMIT;
        mDataset = new ArrayList<>();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_lfc_supporters_club_locations_recyclerlayout, container, false);

        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.supporters_club_locations_fragment_recycler_layout);

        mRecyclerLayout.getRecyclerView().setLayoutManager(mRecyclerViewManager);
        if (getContext() != null) {
            LocationsDividerItemDecoration itemDecoration = new LocationsDividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL);
            mRecyclerLayout.getRecyclerView().addItemDecoration(itemDecoration);
        }
        mRecyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int visibleItemCount = mRecyclerViewManager.getChildCount();
                int totalItemCount = mRecyclerViewManager.getItemCount();
                int firstVisibleItem = mRecyclerViewManager.findFirstVisibleItemPosition();

                // Skips while a request is already in flight or the last page was reached, so
                // scrolling does not stack duplicate requests.
                if (mRecyclerLayout.isLoadingData()) {
                    return; //loading more data already
                } else if (mRecyclerLayout.getPaginationEnded()) {
                    return; //we reached the bottom
                }

                // load the next page once fewer than this many items remain below the visible ones
                int loadDataEarlyMargin = 8;
                // Example: 6 visible items starting at position 10 with 24 loaded gives 16 >= 24 -
                // 8, so the next page is fetched; firstVisibleItem is -1 when no item is laid out,
                // which blocks loading.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount - loadDataEarlyMargin && firstVisibleItem >= 0) {
                    getData();
                }
            }
        });

        finishViewInit();

        return view;
    }

    @Override public void onNextPage() {
        Log.d(TAG,"onNextPage: ");

        getData();
    }

    @Override public void refresh() {
        Log.d(TAG,"refresh: ");

        super.refresh();

        // mAdapter is created in initialize, so the list is only cleared and reloaded once that
        // has run.
        if (mIsInitialized) {
            mDataset.clear();
            mAdapter.notifyDataSetChanged();

            getData();
        }
    }

    @Override public int getTitle() {
        return R.string.supporters_club__main_fragment__location_tab_title;
    }

    public void setData(int groupId) {
        Log.d(TAG,"setData: "+groupId);
        this.mGroupId = groupId;
    }

    @Override public void getData() {
        Log.d(TAG,"getData: ");
        super.getData();

        if(mGroupId == -1){
            return;
        }
        if (mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        Map<String, Object> params = this.getBaseRequestParams();
        CustomHttpResponseHandler handler = new CustomHttpResponseHandler() {
            @Override protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                Log.d(TAG, "onSuccess: " + responseBody);
                renderGroupLocations(Dalrador.mGson.fromJson(responseBody, MembershipLocationsResponse.class));

                if (mRecyclerLayout != null) {
                    mRecyclerLayout.hideLoader();
                }
            }

            @Override protected void onFailure(int statusCode, Headers headers, String responseBody) {
                if (mRecyclerLayout != null) {
                    mRecyclerLayout.hideLoader();
                }

                // On failure the loader is hidden, the user gets a short toast, and the error is
                // logged and reported with the raw response body under server_error.
                Toast.makeText(getContext(),
                        "There was an error retrieving the supporters club locations. Please try again later.",
                        Toast.LENGTH_SHORT).show();

                DLog.e("There was an error retrieving the supporters club locations: " + responseBody);
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("server_error", responseBody);
                RavenUtils.reportError(
                        new Exception("There was an error retrieving the supporters club locations"),
                        extras);
            }

            @Override protected void onFailureCompletion() {

                onGetDataFailureComplete();
            }
        };

        Log.d(TAG,"start getGroupLocations request: ");
        ClubSupportersRepository.getInstance().getGroupLocations(mGroupId,params, handler);
    }

    private void renderGroupLocations(MembershipLocationsResponse data) {
        // A null or empty page appends nothing and skips finishRenderData; it only clears the
        // loading flag and hides the loader.
        if ((data == null) || (data.data == null) || (data.data.length <= 0)) {
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.hideLoader();
            return;
        }

        // Results are appended, so each page adds to the rows already shown.
        Collections.addAll(mDataset, data.data);

        mAdapter.notifyDataSetChanged();

        this.finishRenderData(data);
    }

    /**
     * The request is ignored; whether the activity may close is worked out from the scroll offset
     * in shouldCloseActivityOnBackPressed.
     */
    @Override public void setShouldCloseActivityOnBackPressed(boolean shouldCloseActivityOnBackPressed) {
        //do nothing
    }

    @Override public boolean shouldCloseActivityOnBackPressed() {
        // True when the list has no vertical scroll offset, meaning it is at the top.
        return !(mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() > 0);
    }

    @Override public void handleBackButtonPressed() {
        if (shouldCloseActivityOnBackPressed()) {
            // Closing only happens when the host activity implements BackStackUtils; otherwise a
            // press at the top does nothing here.
            if (getActivity() != null && (getActivity() instanceof Callbacks.BackStackUtils)) {
                ((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
                getActivity().onBackPressed();
            }
        } else {
            // When scrolled down, a back press scrolls smoothly to the top instead of leaving.
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }

    public boolean isScrolledToTop () {
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }
}
