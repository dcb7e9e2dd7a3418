/*
 * Shows the members of one supporters group as a paged list in a recycler view. The group id comes
 * from the arguments or from setData. initialize() creates the adapter over mDataset and requests
 * the first page. Each onNextPage call requests another page, which is appended to the same list,
 * while refresh empties it and reloads. The back button scrolls the list to the top, or, when it
 * is already there, lets the activity close.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.adapters.LfcSupportersClubMembersRecyclerAdapter;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.LocationsDividerItemDecoration;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PreCachingLayoutManager;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * The club supporters module "Members" tab
 */
public class LfcSupportersClubMembersFragment extends RecyclerDalradorFragment implements Callbacks.BackStackUtils {

    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP = "group";
    /**
     * Handed to the inherited paging logic as mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * -1 means no group is known yet; getData then returns without sending a request.
     */
    private int mGroupId = -1;

    /**
     * Created in onCreate and shared by reference with the adapter from initialize. Later loads
     * append to it and refresh clears it, so it must exist before initialize runs.
     */
    private ArrayList<Object> mDataset;

    /**
     * Built in onCreate and attached to the recycler view in onCreateView, so onCreate must run
     * first.
     */
    protected PreCachingLayoutManager mRecyclerViewManager;

    /**
     * Default constructor required for fragment classes
     */
    public LfcSupportersClubMembersFragment() {

    }

    /**
     * Get a new instance of this fragment.
     */
    public static LfcSupportersClubMembersFragment newInstance() {
        return new LfcSupportersClubMembersFragment();
    }

    /**
     * Get a new instance of this fragment with the group id
     */
    public static LfcSupportersClubMembersFragment newInstance(int groupId) {
        Bundle args = new Bundle();
        args.putInt(KEY_GROUP_ID, groupId);
        LfcSupportersClubMembersFragment fragment = new LfcSupportersClubMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Get a new instance of this fragment with the group
     */
    public static LfcSupportersClubMembersFragment newInstance(Group group) {
        Bundle args = new Bundle();
        args.putString(KEY_GROUP, Dalrador.mGson.toJson(group));
        LfcSupportersClubMembersFragment fragment = new LfcSupportersClubMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initialize() {
        Log.d(TAG, "initialize: ");
        if (mIsInitialized) {
            return;
        }
        mIsInitialized = true;
        // Needs mDataset from onCreate. If the view does not exist yet, the adapter is only
        // created here and not attached.
        mAdapter = new LfcSupportersClubMembersRecyclerAdapter(mDataset);
        if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
        }
        getData();
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lfc_supporters_club_members,
                container, false);

        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.supporters_club_members_fragment_recycler_layout);
        mRecyclerLayout.getRecyclerView().setLayoutManager(mRecyclerViewManager);
        // The divider is added only when a context is available; the list works without it.
        if (getContext() != null) {
            LocationsDividerItemDecoration itemDecoration = new LocationsDividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL);
            mRecyclerLayout
                    .getRecyclerView()
                    .addItemDecoration(itemDecoration);
        }
        finishViewInit();
        return view;
    }

    @Override
    public void onNextPage() {
        Log.d(TAG, "onNextPage: ");
        // Each call requests another page, and renderGroupMembers appends the results to mDataset.
        getData();
    }

    @Override
    public void getData() {
        Log.d(TAG, "getData: ");
        // The inherited getData runs before the id check, so it runs even when no request is sent.
        super.getData();
        if (mGroupId == -1) {
            return;
        }

        // Paging parameters come from the inherited helper; this fragment adds none of its own.
        Map<String, Object> params = getBaseRequestParams();

        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {

            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                Log.d(LfcSupportersClubMembersFragment.this.TAG, "onSuccess: " + responseBody);
                // The body is parsed as a directory response whose data array holds the members.
                DirectoryResponse response = Dalrador.mGson.fromJson(responseBody, DirectoryResponse.class);
                renderGroupMembers(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error retrieving the supporters club members: "
                        + responseBody);
                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error retrieving the supporters club members"), data);
            }

            @Override
            protected void onFailureCompletion() {
                // Failure cleanup is delegated to the inherited handler.
                onGetDataFailureComplete();
            }
        };

        // call repository passing the onSuccess and onFailure handlers
        Log.d(TAG, "start getGroupLocations request: ");
        ClubSupportersRepository.getInstance().getGroupMembers(mGroupId, params, responseHandler);
    }

    /**
     * Get the group members' rendered retrieved data into the recycler view
     */
    private void renderGroupMembers(DirectoryResponse response) {
        // An empty data array leaves mDataset and the adapter untouched.
        if (response != null && response.data != null) {
            if (response.data.length > 0) {
                Collections.addAll(mDataset, response.data);
                mAdapter.notifyDataSetChanged();
            }

        }
        // A null response cannot go through finishRenderData, so loading is stopped and the loader
        // hidden directly.
        if (response != null) {
            finishRenderData(response);
        } else if (mRecyclerLayout != null) {
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.hideLoader();
        }
    }

    /**
     * Left empty: whether the activity closes is decided only by the scroll position in
     * shouldCloseActivityOnBackPressed.
     */
    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldCloseActivityOnBackPressed) {

    }

    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        //move to top if not on top.  Otherwise, close the activity
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    @Override
    public void handleBackButtonPressed() {
        // Example: with the list scrolled 300 pixels down, back scrolls smoothly to position 0;
        // pressed again at offset 0, it sets the activity's close flag and forwards the press, but
        // only if the activity implements BackStackUtils.
        if (shouldCloseActivityOnBackPressed()) {
            if (getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
                ((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
                getActivity().onBackPressed();
            }
        } else {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }

    }

    public boolean isScrolledToTop() {
        // Uses the same offset test as shouldCloseActivityOnBackPressed.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The int id takes precedence over the JSON group, the opposite order to the main
        // fragment.
        if (args != null && args.containsKey(KEY_GROUP_ID)) {
            mGroupId = args.getInt(KEY_GROUP_ID);
        } else if (args != null && args.getString(KEY_GROUP) != null) {
            // Only the id is kept from the parsed group.
            mGroupId = Dalrador.mGson.fromJson(args.getString(KEY_GROUP), Group.class).id;
        }
        mRecyclerViewManager = new PreCachingLayoutManager(getContext());
        mLoadLimit = LOAD_LIMIT;
        mDataset = new ArrayList<>();
    }

    @Override
    public int getTitle() {
        return R.string.supporters_club__main_fragment__members_tab_title;
    }

    public void setData(int groupId) {
        // Only stores the id; the request waits for initialize, onNextPage or refresh.
        this.mGroupId = groupId;
    }

    @Override
    public void refresh() {
        // Uses mAdapter, so initialize must already have run. Clearing before getData makes the
        // reload start from an empty list instead of appending to the old rows.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
