/*
 * Shows the account's community memberships in a paging recycler, with the current membership
 * excluded from the request. getData sends the base params plus the excluded id to the memberships
 * endpoint. On success, renderData appends the parsed memberships to mDataset, which the adapter
 * was given at creation, and passes the response to finishRenderData. initialize loads once,
 * onNextPage fetches again, and refresh clears the list before reloading. When there is no
 * content, a button opens the join screen and finishes the host activity.
 */
package com.dalrador.androidnative.base.modules.communityswitcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.CommunityJoinActivity;
import com.dalrador.androidnative.base.adapters.CommunitySwitcherRecyclerAdapter;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

public class CommunitySwitcherFragment extends RecyclerDalradorFragment {

    private static final int LOAD_LIMIT = 20;

    /**
     * Handed to the adapter at creation; the code mutates it in place and then calls
     * notifyDataSetChanged, rather than reassigning it.
     */
    private ArrayList<DalradorMembership> mDataset;

    public static CommunitySwitcherFragment newInstance() {
        return new CommunitySwitcherFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mDataset = new ArrayList<>();
        mAdapter = new CommunitySwitcherRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_switcher, container, false);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.community_switcher_recycler_layout);

        // The empty state is configured before finishViewInit, so the no-content view already has
        // its button text and listener.
        mRecyclerLayout.showNoContentViewActionButton();
        mRecyclerLayout.getNoContentView().setButtonText(getString(R.string.title_activity_community_join));
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                startActivity(new Intent(getContext(), CommunityJoinActivity.class));
                // Finishing the host means the switcher is not left beneath the join screen. The
                // cast assumes the context is an AppCompatActivity.
                if (getContext() != null) {
                    ((AppCompatActivity) getContext()).finish();
                }
            }
        });

        finishViewInit();

        return view;
    }

    @Override
    protected void getData() {
        super.getData();
        // The id from Dalrador.getMembershipId is sent in a list under exclude_membership_ids, so
        // the request asks for every membership except the current one.
        ArrayList<Integer> excludedMembershipIds = new ArrayList<>();
        excludedMembershipIds.add(Dalrador.getMembershipId());

        Map<String, Object> params = getBaseRequestParams();
        params.put("exclude_membership_ids", excludedMembershipIds);

        Request.get(getContext(), "https://mobileapi.community.example/v3.1.0/account/memberships/", params, false, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                renderData(Dalrador.mGson.fromJson(responseString, AccountMembershipsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // Reporting is skipped when the fragment has no context, because getResources
                // would then throw.
                if (getContext() != null) {
                    onGetDataFailure("https://mobileapi.community.example/v3.1.0/account/memberships/", statusCode, responseString, getResources().getString(R.string.community_switcher__get_communities_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                // This call has no context guard, so the base-class completion still runs when
                // onFailure skipped its report.
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(AccountMembershipsResponse memberships) {
        // A null response, null data or an empty list adds nothing, yet finishRenderData still
        // receives the response, even when it is null.
        if (memberships != null && memberships.data != null && memberships.data.size() > 0) {
            mDataset.addAll(memberships.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(memberships);
    }

    @Override
    public void onNextPage() {
        // Same request each time. Any paging offset must come from getBaseRequestParams, since
        // nothing else here changes between calls.
        getData();
    }

    @Override
    public void initialize() {
        // The guard makes repeated initialize calls load only once; refresh is the path for
        // reloading.
        if (!mIsInitialized) {
            mIsInitialized = true;
            getData();
        }
    }

    @Override
    public int getTitle() {
        return R.string.community_switcher__title;
    }

    @Override
    public void refresh() {
        // Clearing and notifying before getData removes stale rows, so the fresh results are
        // appended to an empty list instead of after the old ones.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

}
