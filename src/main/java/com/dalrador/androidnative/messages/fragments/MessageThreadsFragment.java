/*
 * Shows message threads in a recycler list, fetched from the server by getData and appended by
 * renderData into mDataset, the list the adapter is built from. Local broadcasts for created,
 * updated and deleted threads, registered in initViews, carry the thread as JSON. The three handle
 * methods apply them in place, keeping mDataset and the adapter notifications in step. Because
 * renderData only appends, refresh clears the list before fetching again. The receivers are
 * unregistered in onDestroy, and an options menu item and the empty-state button both open the
 * thread creation screen.
 */
package com.dalrador.androidnative.messages.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.models.MessageThread;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.messages.R;
import com.dalrador.androidnative.messages.activities.MessageThreadCreateActivity;
import com.dalrador.androidnative.messages.adapters.MessageThreadsListRecyclerAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Fragment that displays a collection of message threads in a RecyclerView
 */
public class MessageThreadsFragment extends RecyclerDalradorFragment {
    private static final String TAG = MessageThreadsFragment.class.getName();
    /**
     * Page size copied into the inherited mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * Threads in display order, with locally created threads placed first. Each change to this
     * list is followed by a matching adapter notify call.
     */
    private ArrayList<MessageThread> mDataset;
    /**
     * Receivers for the three thread broadcasts. They are created in initViews and unregistered in
     * onDestroy, so they stay null until the view is first created.
     */
    private BroadcastReceiver mMessageThreadCreatedReceiver;
    private BroadcastReceiver mMessageThreadUpdatedReceiver;
    private BroadcastReceiver mMessageThreadDeletedReceiver;
    private MenuItem mCreateThreadMenuItem;

    public MessageThreadsFragment() {
        // Required empty public constructor
    }

    public static MessageThreadsFragment newInstance() {
        return new MessageThreadsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list and adapter are created here rather than in onCreateView, so loaded threads
        // stay in mDataset when the view is recreated while the fragment lives.
        mDataset = new ArrayList<>();
        mAdapter = new MessageThreadsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
        // Without this the framework does not call onCreateOptionsMenu, so the create menu item
        // would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_threads, container, false);
        mRecyclerLayout = v.findViewById(R.id.message_threads_recycler_layout);
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                MessageThreadsFragment.this.refresh();
            }
        });
        // Hidden by default; initViews shows it again only when the user may send messages.
        mRecyclerLayout.hideNoContentViewActionButton();
        initViews();
        finishViewInit();
        return v;
    }

    @Override
    public void initialize() {
        // The flag means only the first call fetches data; later calls do nothing while the flag
        // stays set.
        if (!mIsInitialized) {
            mIsInitialized = true;
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering goes through the context's LocalBroadcastManager, so it is skipped when no
        // context is attached.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadDeletedReceiver);
        }
    }

    /**
     * Method to initialize views
     */
    private void initViews() {
        if (getContext() != null) {
            // The divider margin is 16 times mDensity, cast down to int, so an mDensity of 2.75
            // gives 44.
            mRecyclerLayout.getRecyclerView().addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getContext())
                            .showLastDivider()
                            .colorResId(R.color.divider_black)
                            .margin((int)(16f * Dalrador.mDensity))
                            .build());
        }

        // The empty-state button is offered only when PermissionUtils.canMessage() allows it;
        // renderData hides it again for anonymous users.
        if (PermissionUtils.canMessage()) {
            mRecyclerLayout.showNoContentViewActionButton();
        }

        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                MessageThreadsFragment.this.openMessageThreadCreateActivity();
            }
        });

        // Each receiver reads the thread as JSON from the data extra, parses it with the shared
        // Gson instance and hands it to its handler.
        mMessageThreadCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MessageThread messageThread = Dalrador.mGson.fromJson(intent.getStringExtra("data"), MessageThread.class);
                MessageThreadsFragment.this.handleMessageThreadCreated(messageThread);
            }
        };

        mMessageThreadUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MessageThread messageThread = Dalrador.mGson.fromJson(intent.getStringExtra("data"), MessageThread.class);
                MessageThreadsFragment.this.handleMessageThreadUpdated(messageThread);
            }
        };

        mMessageThreadDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MessageThread messageThread = Dalrador.mGson.fromJson(intent.getStringExtra("data"), MessageThread.class);
                // Deletion needs only the id of the parsed thread.
                MessageThreadsFragment.this.handleMessageThreadDeleted(messageThread.id);
            }
        };

        // Each filter matches one action name, and a broadcast is delivered here only when its
        // action equals that name exactly.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageThreadCreatedReceiver,
                new IntentFilter("com.dalrador.message.thread.created"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageThreadUpdatedReceiver,
                new IntentFilter("com.dalrador.message.thread.updated"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageThreadDeletedReceiver,
                new IntentFilter("com.dalrador.message.thread.deleted"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.dalrador.androidnative.base.R.menu.menu_message_thread_fragment, menu);
        mCreateThreadMenuItem = menu.findItem(com.dalrador.androidnative.base.R.id.menu_message_thread_fragment_create_menu_item);
        // For anonymous users the create item stays in the menu but is hidden.
        if (Dalrador.isUserAnonymous()) {
            mCreateThreadMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is called for every item, including the create item, and its result is what this
        // method returns.
        if (item != null && item.getItemId() == com.dalrador.androidnative.base.R.id.menu_message_thread_fragment_create_menu_item) {
            openMessageThreadCreateActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getData() {
        super.getData();

        // The shared request parameters from the superclass are sent as they are; no parameters
        // are added here.
        Map<String, Object> params = getBaseRequestParams();

        Request.get(getContext(), "https://mobileapi.messaging.example/v3.1.0/messages/threads/", params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The response is parsed as an array of threads. renderData runs only when parsing
                // yields a non-null array, so a null parse leaves the loading state as it was.
                if (Dalrador.mGson.fromJson(response, MessageThread[].class) != null) {
                    MessageThreadsFragment.this.renderData(Dalrador.mGson.fromJson(response, MessageThread[].class));
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, final String responseBody) {
                // On failure, the endpoint, status code, body and a localized error message go to
                // the inherited failure handler.
                MessageThreadsFragment.this.onGetDataFailure("https://mobileapi.messaging.example/v3.1.0/messages/threads/",
                        statusCode, responseBody,
                        MessageThreadsFragment.this.getResources().getString(R.string.messages__message_thread_list__get_messages_error));
            }

            @Override
            protected void onFailureCompletion() {
                MessageThreadsFragment.this.onGetDataFailureComplete();
            }
        });
    }

    /**
     * Appends rather than replaces, so refresh must clear mDataset first. After notifying the
     * adapter it ends the loading state and picks the list or the empty-state view by item count.
     * For example, an empty array arriving on an empty list shows the empty-state view.
     */
    private void renderData(MessageThread[] messageThreads)
    {
        if (messageThreads != null)
        {
            Collections.addAll(mDataset, messageThreads);
        }
        mAdapter.notifyDataSetChanged();
        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();
        if (mAdapter.getItemCount() == 0)
        {
            mRecyclerLayout.showNoContentView();
        }
        else
        {
            mRecyclerLayout.hideNoContentView();
        }

        // Anonymous users never see the empty-state action button, even when canMessage allowed it
        // in initViews.
        if (Dalrador.isUserAnonymous()) {
            mRecyclerLayout.hideNoContentViewActionButton();
        }
    }

    private void openMessageThreadCreateActivity()
    {
        startActivity(MessageThreadCreateActivity.newIntent(getContext()));
    }

    @Override
    public void refresh() {
        super.refresh();
        // Clearing and notifying before getData empties the list on screen, so renderData's append
        // starts from nothing and does not duplicate threads.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public int getTitle() {
        return R.string.messages__message_thread_list__title;
    }

    @Override
    public void onNextPage() {

    }

    /**
     * A thread whose id is already listed is replaced and moved to the top; with [A, B, C] and a
     * created B, the list becomes [new B, A, C]. Otherwise the thread is inserted at index 0 and
     * the empty-state view is hidden. Either way the list scrolls to the top.
     */
    private void handleMessageThreadCreated(MessageThread messageThread) {
        DLog.v(TAG + " handleMessageThreadCreated:");

        for (MessageThread thread : mDataset) {
            if (thread.id.equals(messageThread.id)) {
                // Returns straight after removing, so the for-each loop never advances over the
                // modified list.
                mDataset.remove(thread);
                mDataset.add(0, messageThread);
                // The move touches two positions, so the whole list is redrawn instead of
                // reporting a single insert.
                mAdapter.notifyDataSetChanged();
                if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
                    mRecyclerLayout.getRecyclerView().scrollToPosition(0);
                }
                return;
            }
        }

        mRecyclerLayout.hideNoContentView();

        mDataset.add(0, messageThread);
        mAdapter.notifyItemInserted(0);

        if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().scrollToPosition(0);
        }
    }

    /**
     * Removes the first thread whose id matches and reports the removal at its old index. For
     * example, deleting B from [A, B, C] removes index 1 and leaves [A, C]. An id not in the list
     * changes nothing.
     */
    private void handleMessageThreadDeleted(String messageThreadId) {
        for (MessageThread thread : mDataset) {
            if (thread.id.equals(messageThreadId)) {
                int index = mDataset.indexOf(thread);
                mDataset.remove(index);
                mAdapter.notifyItemRemoved(index);
                // Removing the last thread switches to the empty-state view.
                if (mDataset.size() == 0) {
                    mRecyclerLayout.showNoContentView();
                }
                // Breaking right after the removal keeps the loop from continuing over the
                // modified list.
                break;
            }
        }
    }

    /**
     * Replaces the matching thread in place at the same position and redraws only that row. An
     * update for a thread not in the list is dropped.
     */
    private void handleMessageThreadUpdated(MessageThread messageThread) {
        for (MessageThread thread : mDataset) {
            if (thread.id.equals(messageThread.id)) {
                int index = mDataset.indexOf(thread);
                mDataset.set(index, messageThread);
                mAdapter.notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * An offset of 0 or below means the list is at its top.
     */
    public boolean isScrolledToTop() {
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }
}
