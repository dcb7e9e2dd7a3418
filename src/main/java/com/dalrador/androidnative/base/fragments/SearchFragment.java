/*
 * Shows search results of one category (people, pages, groups, posts, tags or streams) in a paged
 * recycler list. A caller sets the category with setCurrentType, then calls
 * getFilteredSearchResults with the query, endpoint and filters. That call resets the list to a
 * single clear-filters header row and starts getData. getData sends the query plus the filter and
 * base parameters. Its success handler passes the body to determineRenderType, which restyles the
 * list for the category, parses the body into the matching response model and appends its items.
 * mDataset is shared with the adapter, so each change to it is followed by an adapter
 * notification.
 */
package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.SearchFragmentRecyclerAdapter;
import com.dalrador.androidnative.base.interfaces.SearchClearAllFiltersListener;
import com.dalrador.androidnative.base.interfaces.TagSelectedListener;
import com.dalrador.androidnative.base.models.responses.PostSearchResponse;
import com.dalrador.androidnative.base.models.responses.StreamsSearchResponse;
import com.dalrador.androidnative.base.models.responses.TagsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.NoContentModel;
import com.dalrador.androidnative.core.models.SearchClearFiltersModel;
import com.dalrador.androidnative.core.models.SearchFilterItem;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.models.responses.GroupsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.FeedDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

public class SearchFragment extends RecyclerDalradorFragment {

    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;

    /**
     * Backing list shared with the adapter. Once a search has started, index 0 holds the
     * clear-filters header, followed by result models or a single NoContentModel.
     */
    private ArrayList<Object> mDataset;
    /**
     * Query text sent as the "q" parameter on every page request.
     */
    private String mCurrentSearch = "";
    /**
     * Parameters for the current search. They are rebuilt from the filters in
     * getFilteredSearchResults, then extended with the base params and the query in each getData
     * call.
     */
    private HashMap<String, Object> mRequestParams;
    /**
     * Filters keyed by request parameter name; they are also handed to the header row so it can
     * show and clear them.
     */
    private HashMap<String, ArrayList<SearchFilterItem>> mSearchFilters;
    private String mEndpoint;

    private RecyclerView.ItemDecoration mStandardItemDecoration;
    private RecyclerView.ItemDecoration mFeedItemDecoration;
    /**
     * Category whose results are shown. It picks the response model, the list styling and the
     * title, and it lets getData drop responses for a category that is no longer current.
     */
    private SearchFilterGroupTypes mCurrentType;
    /**
     * String resource id of the title, set in setCurrentType and used for the header row and
     * getTitle.
     */
    private int mCurrentTitle;

    /**
     * Returns a fresh fragment with no arguments; the category and endpoint are supplied
     * afterwards through setCurrentType and getFilteredSearchResults.
     */
    public static SearchFragment newInstance(SearchFilterGroupTypes filterType) {
        return new SearchFragment();
    }


    /**
     * Creates the dataset and adapter here rather than in onCreateView. The listener setters cast
     * mAdapter, so they work only after this has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataset = new ArrayList<>();
        mAdapter = new SearchFragmentRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        mRequestParams = new HashMap<>();

        mSearchFilters = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.search_fragment_recycler_layout);

        // Both decorations need a context; while the fragment is detached they stay null.
        if(getContext() != null) {
            // This divider is used only for the posts category and is applied in
            // determineRenderType.
            mFeedItemDecoration = new FeedDividerItemDecoration(getContext(), 1);
            // The margin converts 16 dp to pixels; at density 2.0 it is 32 px.
            mStandardItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                    .showLastDivider()
                    .colorResId(R.color.divider_black)
                    .margin((int) (Dalrador.mDensity * 16.0F))
                    .build();
        }

        finishViewInit();
        return v;
    }

    /**
     * Only marks the fragment initialized; loading starts from getFilteredSearchResults, not here.
     */
    public void initialize() {
        mIsInitialized = true;
    }

    public void getData() {
        super.getData();

        // The full-screen loader shows only for the first page; later pages load beneath the
        // existing rows.
        if(mCurrentPage == 1) {
            mRecyclerLayout.showLoader();
        }

        // putAll keeps the filter params already in the map and layers the base request params
        // over them on each call.
        mRequestParams.putAll(getBaseRequestParams());
        mRequestParams.put("q", mCurrentSearch);
        // Captures the category at send time. A response that arrives after setCurrentType has
        // changed it is discarded instead of being rendered under the wrong type.
        final SearchFilterGroupTypes requestType = mCurrentType;
        Request.get(getContext(), mEndpoint, mRequestParams, new CustomHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                if(requestType == mCurrentType) {
                    determineRenderType(responseBody);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // The fragment may be detached by the time the response arrives, so the toast is
                // skipped then.
                if(getContext() != null) {
                    Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();
                }

                // The raw server body goes with the error report under "server_error".
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("there was an error getting the content"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Appends people or page results. When the page is empty and the list holds at most the header
     * row, a NoContentModel is added. An empty later page adds nothing, so earlier results stay
     * visible. Example: a header plus 20 members followed by an empty page 2 leaves size 21, which
     * is above 1, so no empty-state row is added.
     */
    private void renderMemberships(DirectoryResponse response) {
        if(response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        } else if(mDataset.size() <= 1) {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    private void renderGroups(GroupsResponse response) {
        if(response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        } else if(mDataset.size() <= 1) {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    /**
     * Same as renderMemberships, but a null data array is also treated as empty, and the adapter
     * is notified even when nothing was added.
     */
    private void renderPosts(PostSearchResponse response) {
        if(response.data == null || response.data.length == 0) {
            if(mDataset.size() <= 1) {
                mDataset.add(new NoContentModel());
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    private void renderTags(TagsResponse response){
        if(response.data == null || response.data.length == 0) {
            if(mDataset.size() <= 1) {
                mDataset.add(new NoContentModel());
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }
    private void renderStreams(StreamsSearchResponse response){
        if(response.data == null || response.data.length == 0) {
            if(mDataset.size() <= 1) {
                mDataset.add(new NoContentModel());
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    /**
     * Clears every item decoration, then sets the background, and for posts only the feed divider.
     * After that it parses the body into the response type of mCurrentType. Categories outside the
     * listed cases render nothing.
     */
    private void determineRenderType(String responseBody){

        if(mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null){
            int itemDecorationCount = mRecyclerLayout.getRecyclerView().getItemDecorationCount();

            // Removing at index 0 count times empties the list, because each removal shifts the
            // rest down; removing at i would run past the shrinking list.
            for(int i = 0; i < itemDecorationCount; i++){
                mRecyclerLayout.getRecyclerView().removeItemDecorationAt(0);
            }

            switch (mCurrentType){
                case POSTS:
                    if(getContext() != null){
                        mRecyclerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.window_background));
                    }
                    mRecyclerLayout.getRecyclerView().addItemDecoration(mFeedItemDecoration);
                    break;
                case PEOPLE:
                case PAGES:
                case GROUPS:
                case TAGS:
                case STREAMS:
                    if(getContext() != null){
                        mRecyclerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    }
                    break;
            }
        }

        switch (mCurrentType){
            case PEOPLE:
            case PAGES:
                renderMemberships(Dalrador.mGson.fromJson(responseBody, DirectoryResponse.class));
                break;
            case GROUPS:
                renderGroups(Dalrador.mGson.fromJson(responseBody, GroupsResponse.class));
                break;
            case POSTS:
                renderPosts(Dalrador.mGson.fromJson(responseBody, PostSearchResponse.class));
                break;
            case TAGS:
                renderTags(Dalrador.mGson.fromJson(responseBody, TagsResponse.class));
                break;
            case STREAMS:
                renderStreams(Dalrador.mGson.fromJson(responseBody, StreamsSearchResponse.class));
                break;
        }
    }

    /**
     * Flattens the filters into request params keyed by group. When a key holds several items,
     * each put overwrites the previous one, so only the final item's param remains. For a key with
     * items A then B, the map ends with B's param. A null map gives an empty result.
     */
    private HashMap<String, Object> extractRequestParams(HashMap<String, ArrayList<SearchFilterItem>> searchFilters){
        HashMap<String, Object> requestParams = new HashMap<>();

        if(searchFilters != null){
            for(String key : searchFilters.keySet()){
                for(SearchFilterItem item : searchFilters.get(key)){
                    requestParams.put(key, item.getRequestParam());
                }
            }
        }

        return requestParams;
    }

    /**
     * Starts a new search: stores its inputs, resets to page 1 and rebuilds the list as just the
     * clear-filters header before fetching. setCurrentType should run first, since the header
     * title and the render path both read the current category.
     */
    public void getFilteredSearchResults(String currentSearch, String endpoint, HashMap<String, ArrayList<SearchFilterItem>> searchFilters) {
        this.mCurrentSearch = currentSearch;
        this.mEndpoint = endpoint;
        this.mSearchFilters = searchFilters;
        mRequestParams = extractRequestParams(mSearchFilters);

        mCurrentPage = 1;
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        SearchClearFiltersModel clearFiltersModel = new SearchClearFiltersModel();
        clearFiltersModel.setData(mSearchFilters, getResources().getString(mCurrentTitle));
        mDataset.add(clearFiltersModel);
        mAdapter.notifyDataSetChanged();

        getData();
    }

    /**
     * A null type leaves mCurrentTitle and mEndpoint unchanged. Any category outside the listed
     * cases gets the generic search title and the general search endpoint.
     */
    public void setCurrentType(SearchFilterGroupTypes type){
        this.mCurrentType = type;
        if(type != null){
            switch (type){
                case STREAMS:
                    mCurrentTitle = R.string.streams__broadcaster__title;
                    break;
                case PEOPLE:
                    mCurrentTitle = R.string.search__people_title;
                    break;
                case GROUPS:
                    mCurrentTitle = R.string.search__groups_title;
                    break;
                case POSTS:
                    mCurrentTitle = R.string.search__posts_title;
                    break;
                case PAGES:
                    mCurrentTitle = R.string.search__pages_title;
                    break;
                case TAGS:
                    mCurrentTitle = R.string.search__tags_title;
                    break;
                default:
                    mCurrentTitle = R.string.search__title;
                    mEndpoint = "https://mobileapi.vendor.example/v3.1.0/search/";
                    break;
            }
        }
    }

    /**
     * Both setters cast mAdapter, which onCreate sets to a SearchFragmentRecyclerAdapter, so they
     * need onCreate to have run.
     */
    public void setSearchClearAllFiltersListener(SearchClearAllFiltersListener listener){
        ((SearchFragmentRecyclerAdapter) mAdapter).setSearchClearAllFiltersListener(listener);
    }

    public void setTagSelectedListener(TagSelectedListener listener){
        ((SearchFragmentRecyclerAdapter) mAdapter).setTagSelectedListener(listener);
    }

    /**
     * Fetches the next page with the same endpoint, query and params; page tracking is left to the
     * base class.
     */
    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Reloads from the start with the current filters, re-adding the header row so the list keeps
     * the header first.
     */
    @Override
    public void refresh() {
        super.refresh();

        mDataset.clear();
        SearchClearFiltersModel clearFiltersModel = new SearchClearFiltersModel();
        clearFiltersModel.setData(mSearchFilters, getResources().getString(mCurrentTitle));
        mDataset.add(clearFiltersModel);
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public int getTitle() {
        return mCurrentTitle;
    }
}
