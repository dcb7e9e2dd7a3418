/*
 * Lists a group's members as a searchable, paged RecyclerView of memberships. The base
 * SearchableRecyclerDalradorFragment drives loading through the listener set in onCreateView. Base
 * loads send an empty term and searches send mCurrentSearch, both for mCurrentPage. A page 1
 * response replaces the list, and later pages append. mDataset is the same list object the adapter
 * reads, so each change to it here is followed by an adapter notify call. A local broadcast for a
 * removed member deletes the matching row in place. setGroup hands the group to the adapter
 * whether it arrives before or after the view exists.
 */
package com.dalrador.androidnative.base.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.SearchableRecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.SearchListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.SearchUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.core.views.CustomSearchBar;
import com.dalrador.androidnative.core.views.groups.GroupDirectoryRowView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Group directory fragment to show group members
 */
public class GroupDirectoryFragment extends SearchableRecyclerDalradorFragment
{
    /**
     * Used for the directory query and handed to every row; when set before onCreateView, that
     * method applies it to the new adapter.
     */
    private Group mGroup;
    /**
     * Shared by reference with the adapter; mutate it only together with a notify call on
     * mAdapter.
     */
    private ArrayList<Membership> mDataset;
    private BroadcastReceiver mMemberRemovedReceiver;

    public static GroupDirectoryFragment newInstance()
    {
        return new GroupDirectoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_directory, container, false);

        mSearchBar = (CustomSearchBar) view.findViewById(R.id.group_directory_search_bar);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.group_directory_recycler_layout);
        // showLastDivider also draws a divider below the last row. The size is Dalrador.mDensity
        // truncated to an int.
        if (getContext() != null)
        {
            mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                    .showLastDivider()
                    .colorResId(R.color.black_100)
                    .size((int) Dalrador.mDensity)
                    .build());
        }

        mDataset = new ArrayList<>();
        // A new list and adapter are built on each view creation, so rows loaded for an earlier
        // view are dropped.
        mAdapter = new GroupDirectoryRowViewRecyclerAdapter(mDataset);

        if (mGroup != null)
            ((GroupDirectoryRowViewRecyclerAdapter) mAdapter).setGroup(mGroup);

        setSearchableRecyclerDalradorFragmentListener(new SearchableRecyclerDalradorFragmentListener()
        {
            @Override
            public void onGetSearchData()
            {
                getSearchData();
            }

            @Override
            public void onGetBaseData()
            {
                getBaseData();
            }

            @Override
            public void clearDataset()
            {
                mDataset.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        if (getContext() != null)
        {
            // onCreateView can run again for the same fragment instance, so a receiver from a
            // previous view is unregistered first to keep a single registration.
            if (mMemberRemovedReceiver != null)
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMemberRemovedReceiver);
            mMemberRemovedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The "data" extra holds a Gson JSON membership; only its id is used to find
                    // the row.
                    Membership membership = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Membership.class);
                    handleMemberRemoved(membership);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMemberRemovedReceiver, new IntentFilter("com.dalrador.group.member.removed"));
        }

        finishViewInit();
        return view;
    }

    @Override
    public int getTitle()
    {
        return com.dalrador.androidnative.core.R.string.title_group_members;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering happens in onDestroy rather than when the view goes away, so the receiver
        // can still edit mDataset while no view exists.
        if (getContext() != null && mMemberRemovedReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMemberRemovedReceiver);
    }

    /**
     * Get search directory data
     */
    private void getSearchData()
    {
        // Captured so the callback can tell whether the query changed while this request was in
        // flight, since mCurrentSearch may differ by the time the response arrives.
        final String currentSearch = mCurrentSearch;

        ArrayList<String> exclude = new ArrayList<>();
        // A fresh list is filled on each call with the group exclude types.
        exclude.addAll(SearchUtils.getGroupExcludeTypes());

        SearchUtils.searchDirectory(getContext(), mCurrentSearch, mCurrentPage, mGroup, true, exclude, new SearchListener()
        {
            @Override
            public void onSuccess(String response)
            {
                DLog.d("Search:" + response);
                DLog.logLongResponse(response);

                // Example: a request for "an" answers after the bar already reads "ann"; that
                // response is dropped instead of mixing old results into the new list.
                if (currentSearch != null && !currentSearch.equals(mCurrentSearch))
                {
                    // Ends the loading state so the refresh waiting for it can run the new search.
                    mRecyclerLayout.setLoadingData(false);
                    return;
                }

                // Clearing when the response arrives, not when the request is sent, keeps the
                // previous rows on screen until page 1 of the new results is ready.
                if (mCurrentPage == 1)
                {
                    mDataset.clear();
                    mAdapter.notifyDataSetChanged();
                }

                if (currentSearch == null || currentSearch.equals(mCurrentSearch))
                    renderData(Dalrador.mGson.fromJson(response, DirectoryResponse.class));
            }

            @Override
            public void onFailureCompletion()
            {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Get base directory data
     */
    private void getBaseData()
    {
        ArrayList<String> exclude = new ArrayList<>();
        exclude.addAll(SearchUtils.getGroupExcludeTypes());

        // An empty term takes the place of a search query, with the same paging, group and exclude
        // list.
        SearchUtils.searchDirectory(getContext(), "", mCurrentPage, mGroup, true, exclude, new SearchListener()
        {
            @Override
            public void onSuccess(String response)
            {
                DLog.d("Base:" + response);
                DLog.logLongResponse(response);

                if (mCurrentPage == 1)
                {
                    mDataset.clear();
                    mAdapter.notifyDataSetChanged();
                }

                renderData(Dalrador.mGson.fromJson(response, DirectoryResponse.class));
            }

            @Override
            public void onFailureCompletion()
            {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Collections.addAll appends the response array in order. finishRenderData runs even when the
     * response or its data is null, so the base class always receives the response.
     */
    private void renderData(DirectoryResponse directoryResponse)
    {
        if (directoryResponse != null && directoryResponse.data != null)
        {
            Collections.addAll(mDataset, directoryResponse.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(directoryResponse);
    }

    /**
     * Linear scan matching on id that skips null entries. Only the first match is removed, and if
     * nothing matches the list is unchanged.
     */
    private void handleMemberRemoved(Membership removedMemberShip)
    {
        int l = mDataset.size();
        for (int i = 0; i < l; i++)
        {
            if (mDataset.get(i) != null && mDataset.get(i).id == removedMemberShip.id)
            {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                // Stopping here is required: after the removal the list is one shorter than l, so
                // continuing the loop could read past its end.
                break;
            }
        }
    }

    /**
     * Works before or after onCreateView: the group is stored here and pushed to the adapter only
     * when one exists.
     */
    public void setGroup(Group group)
    {
        mGroup = group;

        if (mAdapter != null)
            ((GroupDirectoryRowViewRecyclerAdapter) mAdapter).setGroup(mGroup);
    }

    // Custom RecyclerView adapter

    public class GroupDirectoryRowViewRecyclerAdapter extends RecyclerView.Adapter<GroupDirectoryRowViewHolder>
    {
        /**
         * The same list object as the fragment's mDataset, so the item count and positions follow
         * the fragment's changes.
         */
        private List<Membership> mDataset;
        private Group mGroup;

        public GroupDirectoryRowViewRecyclerAdapter(List<Membership> myDataset)
        {
            mDataset = myDataset;
        }

        @Override
        public GroupDirectoryRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Rows are built in code as one GroupDirectoryRowView per holder; viewType is ignored.
            View v = new GroupDirectoryRowView(parent.getContext());
            return new GroupDirectoryRowViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GroupDirectoryRowViewHolder holder, int position)
        {
            holder.setData(mDataset.get(position));
            // A null group is never passed, so a recycled row keeps any group it was given
            // earlier.
            if (mGroup != null)
                holder.setGroup(mGroup);
        }

        @Override
        public int getItemCount()
        {
            return mDataset.size();
        }

        public void setGroup(Group group)
        {
            mGroup = group;
        }
    }

    public class GroupDirectoryRowViewHolder extends BaseViewHolder
    {
        private GroupDirectoryRowView mGroupDirectoryRowView;

        public GroupDirectoryRowViewHolder(View itemView)
        {
            super(itemView);
            mGroupDirectoryRowView = (GroupDirectoryRowView) itemView;
        }

        @Override
        public void setData(Object object) throws ClassCastException
        {
            // An item that is not a Membership throws ClassCastException, as the signature
            // declares.
            mGroupDirectoryRowView.setData((Membership) object);
        }

        public void setGroup(Group group)
        {
            mGroupDirectoryRowView.setGroup(group);
        }
    }
}
