/*
 * Lists directory search results for a member action in a paged RecyclerLayout. newInstance puts
 * the action name, the group as JSON and the event id as text into the arguments, and onCreateView
 * reads them back. onCreateView then builds the adapter over mDataset and mCompletedActionItems
 * and hands it to the base class. getData calls SearchUtils.searchDirectory with the current
 * search text and page; renderData parses the response into a DirectoryResponse, appends it, and
 * calls finishRenderData to advance the page. handleSearchTextChanged, refresh and onNextPage all
 * restart or continue that same fetch.
 */
package com.dalrador.androidnative.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.adapters.MemberActionRowRecyclerAdapter;
import com.dalrador.androidnative.core.enums.MemberActions;
import com.dalrador.androidnative.core.interfaces.SearchListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.SearchUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Fragment that implements RecyclerLayout to list Drunders for a member action, such as inviting or promoting.
 */

public class MemberActionRowFragment extends RecyclerDalradorFragment {

    //  Tags and Keys
    private static final String KEY_ACTION = "action";
    /**
     * The group is stored as a JSON string written by Dalrador.mGson and parsed back into a Group
     * in onCreateView.
     */
    private static final String KEY_GROUP = "group";
    /**
     * Only the event id is stored, as decimal text, not the whole event.
     */
    private static final String KEY_EVENT = "event";

    /**
     * Copied into mLoadLimit in onCreate after the base class has set its default of 10, so this
     * fragment requests 20 items.
     */
    private final int LOAD_LIMIT = 20;

    private String mCurrentSearch;
    private ArrayList<Object> mDataset;
    /**
     * Created here and handed to the adapter next to mDataset; this class does not change it
     * afterwards.
     */
    private ArrayList<Integer> mCompletedActionItems;
    private MemberActions mMemberAction;
    private Group mGroup;
    /**
     * Stays 0 when no event argument is given, and that 0 is still passed to the adapter.
     */
    private int mEventId;

    public static MemberActionRowFragment newInstance(MemberActions action, Group group) {
        MemberActionRowFragment fragment = new MemberActionRowFragment();
        Bundle args = new Bundle();
        // The action is stored as its toString text and read back with MemberActions.fromString in
        // onCreateView.
        args.putString(KEY_ACTION, action.toString());
        if (group != null) {
            args.putString(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works like the two-argument factory and also stores the event id when an event is given.
     */
    public static MemberActionRowFragment newInstance(MemberActions action, Group group, Event event) {
        MemberActionRowFragment fragment = new MemberActionRowFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACTION, action.toString());

        if (group != null) {
            args.putString(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        if (event != null) {
            args.putString(KEY_EVENT, String.valueOf(event.id));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mLoadLimit = LOAD_LIMIT;
    }



    public void closeFragment() {
        // getActivity() is used without a null check, so the fragment has to be attached to an
        // activity when this is called.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  Lifecycle Methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Reads the member action, group and event from the given arguments and sets up the RecyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.d(this.getClass().getCanonicalName() + ": onCreateView:");
        View view = inflater.inflate(R.layout.fragment_member_search_action, container, false);

        // Read fragment arguments
        Bundle args = getArguments();
        // Without arguments, the action, group and event id keep their defaults of null, null and
        // 0.
        if (args != null) {
            mMemberAction = MemberActions.fromString(args.getString(KEY_ACTION));
            if (args.getString(KEY_GROUP) != null) {
                mGroup = Dalrador.mGson.fromJson(args.getString(KEY_GROUP), Group.class);
            }
            String keyId = args.getString(KEY_EVENT);
            if (keyId != null) {
                // Parses the id text that newInstance wrote with String.valueOf.
                mEventId = Integer.valueOf(keyId);
            }
        }

        // Init adapter and layout for RecyclerView
        mDataset = new ArrayList<>();
        // mDataset is the list this class clears and appends to before calling
        // notifyDataSetChanged on the adapter built from it.
        mCompletedActionItems = new ArrayList<>();
        final MemberActionRowRecyclerAdapter memberActionRowRecyclerAdapter =
                new MemberActionRowRecyclerAdapter(mDataset, mCompletedActionItems, mMemberAction, mGroup);
        DLog.v("fragment: mEventId: " + mEventId);
        memberActionRowRecyclerAdapter.setEventId(mEventId);
        mAdapter = memberActionRowRecyclerAdapter;
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.member_search_action_recycler_layout);
        // finishViewInit needs mAdapter and mRecyclerLayout set first, because it registers this
        // fragment as the listener and installs the adapter.
        finishViewInit();
        DLog.d(this.getClass().getCanonicalName() + ": onCreateView: end");
        return view;
    }

    @Override
    public void initialize() {
        if(!mIsInitialized) {
            // The flag is set before fetching, so repeated initialize calls fetch only once.
            mIsInitialized = true;

            getData();
        }
    }

        //-----------------------------------------------------------------------------------------------------------------
    //      Search and RecyclerView Implementation
    //-----------------------------------------------------------------------------------------------------------------

    public void handleSearchTextChanged(String searchName) {
        mCurrentSearch = searchName;
        // Going back to page 1 makes the next successful response clear mDataset before adding
        // results; until then the old rows stay on screen.
        mCurrentPage = 1;
        getData();
    }



    @Override
    protected void getData() {
        // Marks the layout as loading before the request starts.
        super.getData();

        Group baseGroup = mMemberAction == MemberActions.GROUP_INVITE ? mGroup : null; // Group is only passed for group invites
        // Captured so the callback can compare it with the field when the response arrives;
        // results for an older search text are not rendered.
        final String currentSearch = mCurrentSearch; // used to check if search has changed on server response, and if so, the fragment can abort
        ArrayList<String> excludeTypes = new ArrayList<>();
        // Every action excludes the group types; page-admin promotion and event invites also
        // exclude the page types. For GROUP_INVITE, only the group list is sent and the group
        // itself is passed as the base group.
        if (mMemberAction == MemberActions.PAGE_ADMIN_PROMOTION || mMemberAction == MemberActions.EVENT_INVITE) {
            excludeTypes.addAll(SearchUtils.getPageExcludeTypes());
        }
        excludeTypes.addAll(SearchUtils.getGroupExcludeTypes());
        SearchUtils.searchDirectory(getContext(), mCurrentSearch, mCurrentPage, baseGroup, false, excludeTypes, new SearchListener() {
            @Override
            public void onSuccess(String response) {

                // Clear list on 1st page
                if (mCurrentPage == 1) {
                    // This clear runs before the search-text check, so a page-1 response for an
                    // older search still empties the list, even though its results are not added.
                    mDataset.clear();
                    mAdapter.notifyDataSetChanged();
                }

                // Make sure search hasn't changed
                if (currentSearch == null ? mCurrentSearch == null : currentSearch.equals(mCurrentSearch)) {

                    // Render Drunders
                    renderData(Dalrador.mGson.fromJson(response, DirectoryResponse.class));
                }
            }

            @Override
            public void onFailureCompletion() {
                // The base handler stops loading, ends pagination and hides the loader.
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Adds the Drunders from the DirectoryResponse to mDataset used by the adapter
     * and finishes rendering.
     */
    private void renderData(DirectoryResponse directoryResponse) {

        // Exit out if no data to show
        if (directoryResponse.data == null || directoryResponse.data.length == 0) {
            // An empty page still goes through finishRenderData, which advances mCurrentPage and
            // shows the no-content view if the adapter has no items.
            finishRenderData(directoryResponse);
            return;
        }

        // Only show "Suggested" header on page 1
        if (mCurrentPage == 1) {
            // On page 1 the header string is added before the directory entries, which is why
            // mDataset holds Object items.
            mDataset.add(getString(R.string.common__suggested__header_title));
        }

        // Show the goods
        if (mMemberAction == MemberActions.GROUP_INVITE) {
            mDataset.addAll(Arrays.asList(directoryResponse.data));
            mAdapter.notifyDataSetChanged();
        } else {
            mDataset.addAll(Arrays.asList(directoryResponse.data));
            mAdapter.notifyDataSetChanged();
        }

        // Advances mCurrentPage and ends pagination when this page equals the paginator's page
        // count. For example, after page 2 of 2, pagination ends and mCurrentPage becomes 3.
        finishRenderData(directoryResponse);
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  Getters, Click Handlers, and Helper Methods
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public int getTitle() {
        return R.string.members_title;
    }

    @Override
    public void refresh() {
        // The base refresh shows the loader, reopens pagination and sets mCurrentPage back to 1;
        // then the list is cleared and fetched again.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    @Override
    public void onNextPage() {
        // finishRenderData has already advanced mCurrentPage, so this fetches the next page with
        // the same search text.
        getData();
    }
}
