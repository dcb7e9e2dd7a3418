/*
 * Lists the account's community memberships and lets the user mark one of them as the default.
 * getData fetches the memberships, and renderData appends them to mDataset, which the inner
 * adapter reads by position. Each row's view gets a callback leading back to setDefaultCommunity,
 * which moves the default flag to the tapped membership and refreshes only the rows whose flag
 * changed. getSelectedCommunity then reports the membership holding the flag. setDefaultCommunity
 * sends no request; it only edits the objects in the list.
 */
package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.communityswitcher.AccountMembershipsResponse;
import com.dalrador.androidnative.base.views.DefaultCommunityView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

public class ChangeDefaultCommunityFragment extends RecyclerDalradorFragment {
    private final static String ENDPOINT = "https://mobileapi.example/v3.1.0/account/memberships/";

    /**
     * Filled by renderData and emptied by refresh; the adapter is given this same list object.
     */
    private ArrayList<DalradorMembership> mDataset;

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataset = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_default_community, container, false);

        mRecyclerLayout = (RecyclerLayout)rootView.findViewById(R.id.change_default_community_recycler_layout);
        // A new adapter is built each time the view is created, wrapping the list created in
        // onCreate, and the row callback is attached to it right away.
        mAdapter = new DefaultCommunityAdapter(mDataset);

        ((DefaultCommunityAdapter)mAdapter).setCommunitySelectedCallback(new DefaultCommunityView.DefaultCommunityCallback() {
            @Override
            public void onSelectedAsDefault(DalradorMembership communityInfo) {
                setDefaultCommunity(communityInfo);
            }
        });

        finishViewInit();

        return rootView;
    }

    @Override
    public void initialize() {
        // The guard makes only the first call fetch; later calls do nothing, and refresh is the
        // way to reload.
        if (!mIsInitialized) {
            mIsInitialized = true;

            getData();
        }
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        Request.get(getContext(), ENDPOINT, params, false, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                AccountMembershipsResponse parsedResponse = Dalrador.mGson.fromJson(response, AccountMembershipsResponse.class);

                renderData(parsedResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                if (getContext() != null) {
                    onGetDataFailure(ENDPOINT, statusCode, response, getResources().getString(R.string.community_switcher__get_communities_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(AccountMembershipsResponse response) {
        // A null response or empty data leaves the list unchanged, but finishRenderData is still
        // called with the response, which may be null.
        if (response != null && response.data != null && response.data.size() > 0) {
            mDataset.addAll(response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing before the fetch keeps the reloaded rows from being appended after the old
        // ones.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    @Override
    public void onNextPage() {
        // Fetches again without clearing, so new rows are appended.
        getData();
    }

    public DalradorMembership getSelectedCommunity() {
        // Returns the first membership flagged as default, or null when none is flagged or the
        // list is empty.
        for (DalradorMembership communityInfo : mDataset) {
            if (communityInfo.isDefaultMembership()) {
                return communityInfo;
            }
        }

        return null;
    }

    private void setDefaultCommunity(DalradorMembership selectedCommunity) {
        for (DalradorMembership communityInfo : mDataset) {
            // Compared by reference, so only the exact object the row handed back gets the flag,
            // and every other flagged membership loses it, leaving at most one default. Example:
            // for [A default, B, C] and a tap on C, A is cleared and row 0 notified, C is set and
            // row 2 notified, and B is left alone.
            if (communityInfo == selectedCommunity) {
                communityInfo.setIsDefaultMembership(true);
                mAdapter.notifyItemChanged(mDataset.indexOf(communityInfo));
            }
            else if (communityInfo.isDefaultMembership()) {
                communityInfo.setIsDefaultMembership(false);
                mAdapter.notifyItemChanged(mDataset.indexOf(communityInfo));
            }
        }
    }

    private class DefaultCommunityAdapter extends RecyclerView.Adapter<DefaultCommunityViewHolder> {
        /**
         * The same list object as the fragment's mDataset, passed in by the constructor, so the
         * row count and rows follow the fragment's edits once it notifies the adapter.
         */
        ArrayList<DalradorMembership> mDataset;
        DefaultCommunityView.DefaultCommunityCallback mCommunitySelectedCallback;

        public DefaultCommunityAdapter(ArrayList<DalradorMembership> dataset) {
            mDataset = dataset;
        }

        @Override
        public DefaultCommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a new DefaultCommunityView built with the fragment's context; parent and
            // viewType are not used.
            DefaultCommunityView view = new DefaultCommunityView(getContext());

            DefaultCommunityViewHolder viewHolder = new DefaultCommunityViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(DefaultCommunityViewHolder holder, int position) {
            holder.setData(mDataset.get(position));
            // The callback is passed on every bind, so a recycled row always carries the adapter's
            // current callback.
            holder.setCommunitySelectedCallback(mCommunitySelectedCallback);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        public void setCommunitySelectedCallback(DefaultCommunityView.DefaultCommunityCallback communitySelectedCallback) {
            mCommunitySelectedCallback = communitySelectedCallback;
        }
    }

    private class DefaultCommunityViewHolder extends BaseViewHolder {
        private DefaultCommunityView mView;

        public DefaultCommunityViewHolder(View itemView) {
            super(itemView);

            mView = (DefaultCommunityView)itemView;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            // A ClassCastException from the cast is caught and reported through RavenUtils instead
            // of reaching the caller, and the view is then left as it was.
            try {
                mView.setData((DalradorMembership)data);
            }
            catch (ClassCastException ex) {
                RavenUtils.reportError(ex, null);
            }
        }

        public void setCommunitySelectedCallback(DefaultCommunityView.DefaultCommunityCallback communitySelectedCallback) {
            mView.setCallback(communitySelectedCallback);
        }
    }
}
