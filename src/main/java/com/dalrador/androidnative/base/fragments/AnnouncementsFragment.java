/*
 * Shows a paged list of announcements, either for one group or for all groups, and keeps it in
 * step with announcement events broadcast inside the app. The group travels as JSON in the
 * fragment arguments from newInstance to onCreate. Whether a group is present picks both the
 * request endpoint in getData and whether the create menu item is visible. getData appends each
 * successful page to mDataset, which the adapter renders; refresh empties the list before fetching
 * again, while onNextPage fetches without clearing. Three local broadcast receivers, registered in
 * onCreateView and removed in onDestroy, insert, replace or remove single rows of that same list.
 */
package com.dalrador.androidnative.base.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AnnouncementCreateActivity;
import com.dalrador.androidnative.base.adapters.AnnouncementListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.AnnouncementsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Headers;

public class AnnouncementsFragment extends RecyclerDalradorFragment {

    /**
     * Page size, handed to the inherited mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;

    /**
     * Argument key under which newInstance stores the group as JSON and onCreate reads it back.
     */
    private static final String KEY_GROUP = "group";

    private Group mGroup;
    /**
     * Built once in onCreate and passed to the adapter; every change below edits this list in
     * place and follows the edit with an adapter notification.
     */
    private ArrayList<Announcement> mDataset;
    private BroadcastReceiver mAnnouncementCreatedReceiver;
    private BroadcastReceiver mAnnouncementUpdatedReceiver;
    private BroadcastReceiver mAnnouncementDeletedReceiver;
    private MenuItem mCreateAnnouncementMenuItem;

    public AnnouncementsFragment() {
    }

    /**
     * Serializing the group into the arguments bundle, rather than only holding it in a field,
     * lets the system rebuild the fragment with the same group.
     */
    public static AnnouncementsFragment newInstance(Group group) {
        Bundle arguments = new Bundle();

        arguments.putString(KEY_GROUP, Dalrador.mGson.toJson(group));

        AnnouncementsFragment fragment = new AnnouncementsFragment();

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_announcements;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasFloatingActionMenu(false);
        // Needed for onCreateOptionsMenu to run at all, and with it the create item and its
        // permission check.
        setHasOptionsMenu(true);

        // Arguments are parsed on every creation, including re-creation from saved state. Without
        // a group argument, mGroup stays null until setGroup is called. While it is null, requests
        // go to the all-announcements endpoint and the create-item permission check sees no group.
        if (getArguments() != null && getArguments().getString(KEY_GROUP) != null) {
            mGroup = Dalrador.mGson.fromJson(getArguments().getString(KEY_GROUP), Group.class);
        }

        mDataset = new ArrayList<>();
        // The adapter is created here, before any view exists, so it outlives view re-creation
        // together with the list it was given.
        mAdapter = new AnnouncementListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_announcements, container, false);

        // initViews needs this layout set; if it is still null there, no divider is added.
        mRecyclerLayout = (RecyclerLayout) rootView.findViewById(R.id.announcements_recycler_layout);

        initViews();

        finishViewInit();

        if (getContext() != null) {
            // Receivers from an earlier view of this fragment are replaced.
            unregisterAnnouncementReceivers();

            // Set up the broadcast receiver for the announcement created event.
            mAnnouncementCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each event carries the announcement as JSON in the "data" extra, parsed with
                    // the same Gson instance used for request responses.
                    Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    handleAnnouncementCreated(announcement);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAnnouncementCreatedReceiver,
            new IntentFilter("com.dalrador.announcement.created"));

            // Set up the broadcast receiver for the Announcement updated event.
            mAnnouncementUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    handleAnnouncementUpdated(announcement);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAnnouncementUpdatedReceiver,
            new IntentFilter("com.dalrador.announcement.updated"));

            // Set up the broadcast receiver for the Announcement deleted event.
            mAnnouncementDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    // Only the id of the deleted announcement is used to find its row.
                    handleAnnouncementDeleted(announcement.id);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAnnouncementDeletedReceiver,
            new IntentFilter("com.dalrador.announcement.deleted"));
        }

        // The no-content view's button reloads from the first page through refresh.
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });

        mRecyclerLayout.showNoContentViewActionButton();

        return rootView;
    }

    private void initViews() {
        // The divider is added only when both an activity and the recycler layout exist.
        if (getActivity() != null && mRecyclerLayout != null) {
            mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.dalrador.androidnative.core.R.menu.menu_announcements_fragment, menu);

        mCreateAnnouncementMenuItem = menu.findItem(com.dalrador.androidnative.core.R.id.menu_announcements_fragment_create_announcement_item);

        // The create item is shown only when PermissionUtils allows it for mGroup, which is null
        // for the all-announcements list; the check runs when the menu is built, so a later
        // setGroup affects the item only once the menu is built again.
        if (!PermissionUtils.canCreateAnnouncement(mGroup)) {
            mCreateAnnouncementMenuItem.setVisible(false);
        }
        else {
            mCreateAnnouncementMenuItem.setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item skips the id check and goes straight to the superclass.
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == com.dalrador.androidnative.core.R.id.menu_announcements_fragment_create_announcement_item) {
            createAnnouncement();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideAnnouncementCreationMenuItem() {
        if (mCreateAnnouncementMenuItem != null) {
            mCreateAnnouncementMenuItem.setVisible(false);
        }
    }

    private void showAnnouncementCreationMenuItem() {
        if (mCreateAnnouncementMenuItem != null) {
            mCreateAnnouncementMenuItem.setVisible(true);
        }
    }

    /**
     * Opens the creation screen for mGroup; nothing here adds to the list, which changes only
     * through getData and the broadcast receivers.
     */
    private void createAnnouncement() {
        if (getActivity() != null) {
            getActivity().startActivity(AnnouncementCreateActivity.newIntent(getActivity(), mGroup));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getContext() != null) {
            // Guarded because unregisterAnnouncementReceivers passes getContext() to
            // LocalBroadcastManager.getInstance.
            unregisterAnnouncementReceivers();
        }
    }

    /**
     * Each receiver is unregistered only if it was created; the fields keep their references
     * afterwards.
     */
    private void unregisterAnnouncementReceivers() {
        if (mAnnouncementCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementCreatedReceiver);
        }

        if (mAnnouncementUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementUpdatedReceiver);
        }

        if (mAnnouncementDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementDeletedReceiver);
        }
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    public void initialize() {
        // There is no guard on mIsInitialized, so every call marks the fragment initialized and
        // starts another fetch.
        mIsInitialized = true;

        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        final String endpoint;

        // With a group, its id is substituted into the get_group_announcements format string, for
        // example id 42 fills its placeholder with 42; without a group the fixed get_announcements
        // string is used as is.
        if (mGroup != null) {
            endpoint = String.format(getResources().getString(R.string.get_group_announcements), mGroup.id);
        }
        else {
            endpoint = getResources().getString(R.string.get_announcements);
        }

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The body is parsed and its rows are appended; unlike onFailure, this path does
                // not check for a context first.
                renderData(Dalrador.mGson.fromJson(response, AnnouncementsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // getResources needs an attached fragment, so the error message is built only
                // while a context exists.
                if (getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_announcements_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(AnnouncementsResponse response) {
        // A missing or empty data array leaves the list and adapter untouched, but the whole
        // response still reaches finishRenderData.
        if (response.data != null && response.data.length != 0) {
            mDataset.addAll(Arrays.asList(response.data));
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // Calls getData without clearing, so the rows of the next page are appended after those
        // already loaded.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing before the fetch keeps the reloaded first page from being appended after the
        // old rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    /**
     * A negative position does nothing.
     */
    private void scrollToIndexInRecyclerView(final int scrollToPosition) {
        if (scrollToPosition >= 0)
        {
            // First nudges the list up by 100 pixels before the delayed scroll below.
            mRecyclerLayout.getRecyclerView().scrollBy(0, -100);

            // Scroll to the index once we start rendering the data
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later; getChildAt counts among the currently laid-out child
                    // views, not adapter positions.
                    Rect bounds = new Rect();
                    mRecyclerLayout.getRecyclerView().getChildAt(scrollToPosition).getHitRect(bounds);

                    // If the child's top lies below the top of the list, scroll down by exactly
                    // that gap so the child lands at the top, e.g. a top of 80 px gives
                    // smoothScrollBy(0, 80); otherwise scroll to the position.
                    if (bounds.top > 0)
                    {
                        mRecyclerLayout.getRecyclerView().smoothScrollBy(0, bounds.top);
                    }
                    else {
                        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(scrollToPosition);
                    }
                }
            }, 500);
        }
    }

    /**
     * Only sets the field; the endpoint and the menu item pick up the new group on the next
     * getData or menu build.
     */
    public void setGroup(Group group) {
        mGroup = group;
    }

    private void handleAnnouncementCreated(Announcement announcement) {
        // New announcements go to the front of the list, then the list is scrolled towards row 0
        // so the new row comes into view.
        mDataset.add(0, announcement);
        mAdapter.notifyItemInserted(0);
        scrollToIndexInRecyclerView(0);
    }

    private void handleAnnouncementUpdated(Announcement announcement) {
        int arraySize = mDataset.size();

        // Replaces the first row with a matching id and redraws the whole list; an unknown id
        // changes nothing.
        for (int i = 0; i < arraySize; i++) {
            Announcement mAnnouncement = mDataset.get(i);

            if (mAnnouncement.id == announcement.id) {
                mDataset.set(i, announcement);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void handleAnnouncementDeleted(int announcementId) {
        int arraySize = mDataset.size();

        // The break matters because arraySize is fixed before the loop: with 3 rows and a match at
        // index 1, continuing would call get(2) on a list that now holds only 2 rows and throw.
        for (int i = 0; i < arraySize; i++) {
            Announcement mAnnouncement = mDataset.get(i);

            if (mAnnouncement.id == announcementId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    public boolean isScrolledToTop() {
        // An offset of 0 or less counts as being at the top.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }
}
