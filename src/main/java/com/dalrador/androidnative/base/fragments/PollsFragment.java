/*
 * Shows a paged list of polls in a recycler view, loaded from a member's polls endpoint or from
 * the community polls endpoint, and keeps it in step with local broadcasts. The list mDataset is
 * made once in onCreate and shared with the adapter, so each change goes into that list first and
 * is followed by the matching adapter notify call. initialize fetches the first page, onNextPage
 * appends more through getData and renderData, and refresh clears the list before fetching again.
 * Three receivers, registered when the view is made and removed on destroy, insert, replace or
 * remove single polls sent as JSON in a "data" extra.
 */
package com.dalrador.androidnative.base.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.PollsListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.PollsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

public class PollsFragment extends RecyclerDalradorFragment {

    /**
     * Page size; onCreate copies it into the inherited mLoadLimit.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * -1 means no member is set, so getData uses the community endpoint; any other value selects
     * Endpoints.getMemberPolls for that id.
     */
    private int mMembershipId = -1;
    private ArrayList<Poll> mDataset;
    /**
     * Only read when mMembershipId is -1: false adds filter=aggregate to the request, true sends
     * the community request without it.
     */
    private boolean mIsCommunity = false;

    private BroadcastReceiver mPollCreatedReceiver;
    private BroadcastReceiver mPollUpdatedReceiver;
    private BroadcastReceiver mPollDeletedReceiver;

    public static PollsFragment newInstance() {
        return new PollsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds this same list, so it is never reassigned here, only cleared and
        // filled in place.
        mDataset = new ArrayList<>();
        mAdapter = new PollsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_polls, container, false);

        mRecyclerLayout = view.findViewById(R.id.polls_recycler_layout);
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });

        mRecyclerLayout.showNoContentViewActionButton();
        initViews();
        finishViewInit();

        if(getContext() != null) {
            // Receivers from an earlier view of this fragment are replaced.
            unregisterPollReceivers();

            // Each receiver parses the "data" extra as a Poll with the shared Gson instance and
            // hands it to one handle method.
            mPollCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Poll poll = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Poll.class);

                    handlePollCreated(poll);
                }
            };
            mPollUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Poll poll = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Poll.class);

                    handlePollUpdated(poll);
                }
            };
            mPollDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Poll poll = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Poll.class);

                    // Only the id is used, so a delete broadcast needs no more than the id in its
                    // JSON.
                    handlePollDeleted(poll.id);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mPollCreatedReceiver,
                    new IntentFilter("com.dalrador.poll.created")
            );
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mPollUpdatedReceiver,
                    new IntentFilter("com.dalrador.poll.updated")
            );
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mPollDeletedReceiver,
                    new IntentFilter("com.dalrador.poll.deleted")
            );
        }

        return view;
    }

    @Override
    public void initialize() {
        // The flag makes the first fetch happen once, however often initialize is called.
        if(!mIsInitialized) {
            mIsInitialized = true;

            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering needs a context, so a detached fragment skips it.
        if(getContext() != null) {
            unregisterPollReceivers();
        }
    }

    private void unregisterPollReceivers() {
        // The null checks cover a fragment whose view was never made, where no receiver exists
        // yet; callers make sure getContext() is not null first.
        if(mPollCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPollCreatedReceiver);
        }

        if(mPollUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPollUpdatedReceiver);
        }

        if(mPollDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPollDeletedReceiver);
        }
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_polls;
    }

    private void initViews() {
        mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerLayout.showNoContentViewActionButton();
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    protected void getData() {
        super.getData();
        final Map<String, Object> params = getBaseRequestParams();
        String endpoint = "https://mobileapi.vendor.example/v3.1.0/community/polls/";

        if(mMembershipId != -1) {
            endpoint = Endpoints.getMemberPolls(mMembershipId);
        } else if(!mIsCommunity) {
            params.put("filter", "aggregate");
        }

        // The anonymous handler can only capture a final variable, and endpoint is reassigned
        // above, so this copy carries it into onFailure.
        final String ENDPOINT = endpoint;

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String string) {
                PollsResponse response = Dalrador.mGson.fromJson(string, PollsResponse.class);

                renderData(response);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String string) {
                // getResources() needs the fragment attached, so the error is only reported while
                // it still has a context.
                if(getContext() != null) {
                    onGetDataFailure(
                            ENDPOINT,
                            statusCode,
                            string,
                            getResources().getString(R.string.get_polls_error)
                    );
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Items are appended, so each page adds to what earlier pages loaded; a null or empty data
     * list changes nothing, but finishRenderData still receives the response.
     */
    private void renderData(PollsResponse response) {
        if (response.data != null && response.data.size() != 0) {
            mDataset.addAll(response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // Fetches again with the same endpoint choice; renderData appends the result.
        getData();
    }

    @Override
    public void refresh() {
        mRecyclerLayout.showLoader();
        // While a request is still running, the refresh is posted again 100 ms later until
        // isLoadingData() turns false; for example a load that ends after 250 ms leads to retries
        // at 100, 200 and 300 ms, and the third one clears and reloads.
        if(!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            // Clearing before getData keeps renderData from appending the new first page to the
            // old items.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }
    }


    private void handlePollCreated(Poll poll) {
        // New polls go to position 0, so they appear above the loaded ones.
        mDataset.add(0, poll);
        mAdapter.notifyItemInserted(0);
    }

    private void handlePollDeleted(int pollId) {
        // The loop breaks right after removing, since going on over a list changed during for-each
        // would throw ConcurrentModificationException; an id not in the list is ignored.
        for(Poll poll: mDataset) {
            if(poll.id == pollId) {
                int index = mDataset.indexOf(poll);

                mDataset.remove(index);
                mAdapter.notifyItemRemoved(index);
                break;
            }
        }
    }

    private void handlePollUpdated(Poll poll) {
        // Replaces the first poll with the same id in place; an update for a poll not loaded is
        // dropped.
        for(Poll oldPoll: mDataset) {
            if(oldPoll.id == poll.id) {
                int index = mDataset.indexOf(oldPoll);

                mDataset.set(index, poll);
                mAdapter.notifyItemChanged(index);
                break;
            }
        }
    }

    private void showLoadingOnPoll(int pollId, boolean isPerformingContentOptionsAction) {
        for(Poll poll: mDataset) {
            if(poll.id == pollId) {
                int index = mDataset.indexOf(poll);

                // The flag is set on the stored object itself, and notifyItemChanged makes the
                // adapter redraw that row.
                poll.isPerformingContentOptionsAction = isPerformingContentOptionsAction;

                mDataset.set(index, poll);
                mAdapter.notifyItemChanged(index);
                break;
            }
        }
    }

    public void handleBackButtonPressed() {
        // An offset of 0 means the list is at the top: the activity is then told to close on back
        // and handles the press, while otherwise back only scrolls the list up; an activity that
        // is not a Callbacks.BackStackUtils gets nothing.
        if(mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0) {
            if(getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
                ((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
                ((Callbacks.BackStackUtils) getActivity()).handleBackButtonPressed();
            }
        } else {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }

    /**
     * Both setters change which endpoint and filter getData uses, so they take effect on the next
     * fetch, such as the one from initialize or refresh.
     */
    public void setMembershipId(int membershipId) {
        mMembershipId = membershipId;
    }
    public void setIsCommunity(boolean isCommunity) {
        mIsCommunity = isCommunity;
    }
}
