package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.SearchFragmentRecyclerAdapter;
import com.dalrador.androidnative.base.enums.SearchAggregateBlockTypes;
import com.dalrador.androidnative.base.interfaces.SearchSeeAllContentListener;
import com.dalrador.androidnative.base.interfaces.TagSelectedListener;
import com.dalrador.androidnative.base.models.responses.PostSearchResponse;
import com.dalrador.androidnative.base.models.responses.StreamsSearchResponse;
import com.dalrador.androidnative.base.models.responses.TagsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.NoContentModel;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.models.responses.GroupsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Results of one search across every kind of content, shown in blocks (people, pages, groups,
 * posts, tags, streams). Each block holds the first few results under a header whose "see all"
 * action asks the listener to show that kind alone.
 */
public class AggregateSearchFragment extends RecyclerDalradorFragment {

    /**
     * Results shown per block; the rest are reached through "see all".
     */
    private static final int BLOCK_LIMIT = 3;

    private ArrayList<Object> mDataset;
    private String mCurrentSearch;

    /**
     * The aggregate answer holds one paginated result per block.
     */
    private static class AggregateSearchResponse {
        public DirectoryResponse people;
        public DirectoryResponse pages;
        public GroupsResponse groups;
        public PostSearchResponse posts;
        public TagsResponse tags;
        public StreamsSearchResponse streams;
    }

    public static AggregateSearchFragment newInstance() {
        return new AggregateSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds this same list, so it is only changed in place.
        mDataset = new ArrayList<>();
        mAdapter = new SearchFragmentRecyclerAdapter(mDataset);
        mLoadLimit = BLOCK_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aggregate_search, container, false);

        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.aggregate_search_fragment_recycler_layout);

        finishViewInit();

        return view;
    }

    @Override
    public void initialize() {
        mIsInitialized = true;
    }

    public void setTagSelectedListener(TagSelectedListener listener) {
        ((SearchFragmentRecyclerAdapter) mAdapter).setTagSelectedListener(listener);
    }

    public void setSearchSeeAllContentListener(SearchSeeAllContentListener listener) {
        ((SearchFragmentRecyclerAdapter) mAdapter).setSearchSeeAllContentListener(listener);
    }

    /**
     * Starts a new search: the old blocks are cleared and the first page is requested.
     */
    public void getSearchResults(String query) {
        mCurrentSearch = query;
        mCurrentPage = 1;
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        if (mRecyclerLayout != null) {
            mRecyclerLayout.setPaginationEnded(false);
            mRecyclerLayout.showLoader();
        }

        getData();
    }

    @Override
    protected void getData() {
        if (mCurrentSearch == null || mRecyclerLayout == null) {
            return;
        }

        super.getData();

        final String query = mCurrentSearch;
        Map<String, Object> params = getBaseRequestParams();
        params.put("q", query);

        Request.get(getContext(), Endpoints.search, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // Answers for a search that is no longer current are dropped.
                if (!query.equals(mCurrentSearch)) {
                    return;
                }
                renderData(Dalrador.mGson.fromJson(responseBody, AggregateSearchResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();
                }

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("there was an error getting the aggregate search results"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Adds one block per kind that has results, in a fixed order. With no results at all a single
     * no-content row is shown. All results come on one page, so pagination ends here.
     */
    private void renderData(AggregateSearchResponse response) {
        if (response != null) {
            if (response.people != null) {
                addBlock(SearchAggregateBlockTypes.PEOPLE, R.string.search__people_title, response.people, response.people.data);
            }
            if (response.pages != null) {
                addBlock(SearchAggregateBlockTypes.PAGES, R.string.search__pages_title, response.pages, response.pages.data);
            }
            if (response.groups != null) {
                addBlock(SearchAggregateBlockTypes.GROUPS, R.string.search__groups_title, response.groups, response.groups.data);
            }
            if (response.posts != null) {
                addBlock(SearchAggregateBlockTypes.POSTS, R.string.search__posts_title, response.posts, response.posts.data);
            }
            if (response.tags != null) {
                addBlock(SearchAggregateBlockTypes.TAGS, R.string.search__tags_title, response.tags, response.tags.data);
            }
            if (response.streams != null) {
                addBlock(SearchAggregateBlockTypes.STREAMS, R.string.streams__broadcaster__title, response.streams, response.streams.data);
            }
        }

        if (mDataset.isEmpty()) {
            mDataset.add(new NoContentModel());
        }

        mAdapter.notifyDataSetChanged();

        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();
        mRecyclerLayout.setPaginationEnded(true);
        mRecyclerLayout.hideNoContentView();
    }

    /**
     * "See all" shows only when the server reports more results than the block holds.
     */
    private void addBlock(SearchAggregateBlockTypes type, int titleRes, BasePaginatedResponse response, Object[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        int total = (response.paginator != null && response.paginator.count != null) ? response.paginator.count : data.length;
        int shown = Math.min(data.length, BLOCK_LIMIT);

        mDataset.add(new SearchFragmentRecyclerAdapter.BlockHeader(type, getResources().getString(titleRes), total > shown));
        for (int i = 0; i < shown; i++) {
            mDataset.add(data[i]);
        }
    }

    @Override
    public void onNextPage() {
        // Every block arrives with the first page; more results are reached through "see all".
    }

    @Override
    public void refresh() {
        if (mCurrentSearch != null) {
            getSearchResults(mCurrentSearch);
        } else if (mRecyclerLayout != null) {
            mRecyclerLayout.hideLoader();
        }
    }

    @Override
    public int getTitle() {
        return R.string.search__title;
    }
}
