/*
 * Drives a search screen with four mutually exclusive panes: a suggestion list, an aggregate
 * results fragment, a filtered results fragment, and an empty-state helper shown while the query
 * is too short. Text in the toolbar search view flows through onSearchChanged, which fetches
 * suggestions once the query passes two characters. Picking a suggestion or tag, or pressing
 * enter, routes through getSearchResults into the aggregate fragment. The filter drawer and
 * see-all actions switch to the filtered fragment through showFilterableSearchFragmentWithParams.
 * mCurrentSearch is the shared record of the active query, and mTagSelected marks a text change
 * that came from a tag tap.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentFrameLayout;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.SearchSuggestionRecyclerAdapter;
import com.dalrador.androidnative.base.enums.SearchAggregateBlockTypes;
import com.dalrador.androidnative.base.fragments.AggregateSearchFragment;
import com.dalrador.androidnative.base.fragments.SearchFragment;
import com.dalrador.androidnative.base.interfaces.OnSearchFiltersSelectedListener;
import com.dalrador.androidnative.base.interfaces.SearchClearAllFiltersListener;
import com.dalrador.androidnative.base.interfaces.SearchSeeAllContentListener;
import com.dalrador.androidnative.base.interfaces.SearchSuggestionSelectedListener;
import com.dalrador.androidnative.base.interfaces.TagSelectedListener;
import com.dalrador.androidnative.base.views.SearchFilterRightDrawer;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.core.interfaces.OnSearchChangedListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.NoContentModel;
import com.dalrador.androidnative.core.models.SearchFilterItem;
import com.dalrador.androidnative.core.models.SearchSuggestion;
import com.dalrador.androidnative.core.models.SearchSuggestionSeeAllModel;
import com.dalrador.androidnative.core.models.Tag;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.SearchFilterUtils;
import com.dalrador.androidnative.core.views.ToolbarSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class SearchActivity extends BaseDalradorActivity {

    //Main fragments
    private AggregateSearchFragment mAggregateSearchFragment;
    private SearchFragment mFilterableSearchFragment;

    //Main views
    private DrawerLayout mDrawerLayout;
    /**
     * Shown instead of any results while the query has two or fewer characters.
     */
    private PercentFrameLayout mEmptySearchHelperContainer;
    private FrameLayout mAggregateSearchFragmentContainer, mFilterableSearchFragmentContainer, mSearchSuggestionParentContainer;
    private RecyclerLayout mSearchSuggestionRecyclerLayout;
    private ToolbarSearchView mToolbarSearchView;
    private SearchFilterRightDrawer mRightDrawer;

    //Adapter and its dataset
    private SearchSuggestionRecyclerAdapter mSearchSuggestionAdapter;
    /**
     * Backs mSearchSuggestionAdapter; after rendering it holds a see-all entry first, then the
     * suggestions, then a NoContentModel when none came back.
     */
    private ArrayList<Object> mSearchSuggestionsDataset;

    //Interfaces
    private SearchSuggestionSelectedListener mSearchSuggestionSelectedListener;

    //Data
    private MenuItem mFilterMenuItem;
    private int mCurrentPage = 1;
    private String mEndpoint;
    private boolean mShouldShowSuggestions = true;
    /**
     * The query the screen is showing; set from the "data" extra, typing, suggestion picks and tag
     * taps. It is compared against to drop stale suggestion responses and repeated change events.
     */
    private String mCurrentSearch;
    /**
     * Set just before a tag's text is pushed into the search view, so the next change event runs a
     * full search instead of fetching suggestions; every change event clears it.
     */
    private boolean mTagSelected = false;
    
    public static Intent newIntent(Context context){
        return new Intent(context, SearchActivity.class);
    }

    /**
     * The preload string is stored under "data", which onCreate reads into mCurrentSearch and
     * initViews searches for after a short delay.
     */
    public static Intent newIntent(Context context, String preload){
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("data", preload);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_search_activity));
        if(getIntent().hasExtra("data")){
            mCurrentSearch = getIntent().getStringExtra("data");
        }
        // Created before initViews because the suggestion adapter is built around this same list
        // instance, so later clear and add calls show once notifyDataSetChanged runs.
        mSearchSuggestionsDataset = new ArrayList<>();
        initViews();
    }
    
    /**
     * Looks up views, wires every listener, sizes the drawer, and schedules the delayed preload
     * search and keyboard display.
     */
    private void initViews() {
        mToolbarSearchView = findViewById(R.id.search_activity_search_view);
        mToolbarSearchView.setHint(getResources().getString(R.string.search__search_hint));

        mDrawerLayout = findViewById(R.id.search_activity_drawer_layout);
        mRightDrawer = findViewById(R.id.search_activity_filter_drawer);
        mRightDrawer.setOnSearchFiltersSelectedListener(new OnSearchFiltersSelectedListener() {
            @Override
            public void onSearchFiltersSelected(SearchFilterGroupTypes type, HashMap<String, ArrayList<SearchFilterItem>> params) {
                // The drawer is closed before any pane switch; ALL_RESULTS returns to the
                // aggregate view for the current query instead of filtering.
                mDrawerLayout.closeDrawer(mRightDrawer);
                if(type == SearchFilterGroupTypes.ALL_RESULTS){
                    getSearchResults(mCurrentSearch);
                }else {
                    showFilterableSearchFragmentWithParams(type, params);
                }
            }
        });

        //Initialize the main search fragments
        mAggregateSearchFragment = (AggregateSearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_activity_aggregate_search_fragment);
        mAggregateSearchFragmentContainer = findViewById(R.id.search_activity_aggregate_fragment_container);
        mAggregateSearchFragment.setTagSelectedListener(new TagSelectedListener() {
            @Override
            public void onTagSelected(Tag tag) {
                // Set before setData so that a change event for this text takes the tag branch and
                // searches immediately.
                mTagSelected = true;
                mToolbarSearchView.setData(tag.text);
            }
        });
        mAggregateSearchFragment.setSearchSeeAllContentListener(new SearchSeeAllContentListener() {
            @Override
            public void onSeeAllContentSelected(SearchAggregateBlockTypes what) {
                // Maps each aggregate block to the filter group of the same name; an unmatched
                // block gives a null type.
                SearchFilterGroupTypes type;
                switch (what){
                    case PEOPLE:
                        type = SearchFilterGroupTypes.PEOPLE;
                        break;
                    case PAGES:
                        type = SearchFilterGroupTypes.PAGES;
                        break;
                    case GROUPS:
                        type = SearchFilterGroupTypes.GROUPS;
                        break;
                    case POSTS:
                        type = SearchFilterGroupTypes.POSTS;
                        break;
                    case TAGS:
                        type = SearchFilterGroupTypes.TAGS;
                        break;
                    case STREAMS:
                        type = SearchFilterGroupTypes.STREAMS;
                        break;
                    default:
                        type = null;
                        break;
                }
                // Only the group type is passed, with no filter selections.
                showFilterableSearchFragmentWithParams(type, null);
            }
        });

        mFilterableSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_activity_filtered_search_fragment);
        mFilterableSearchFragmentContainer = findViewById(R.id.search_activity_filtered_search_fragment_container);
        mFilterableSearchFragment.setSearchClearAllFiltersListener(new SearchClearAllFiltersListener() {
            @Override
            public void onClearAllFiltersSelected() {
                // Returns from the filtered pane to the aggregate pane; the aggregate results are
                // not refetched here.
                mAggregateSearchFragmentContainer.setVisibility(View.VISIBLE);
                mFilterableSearchFragmentContainer.setVisibility(View.GONE);
            }
        });
        mFilterableSearchFragment.setTagSelectedListener(new TagSelectedListener() {
            @Override
            public void onTagSelected(Tag tag) {
                mTagSelected = true;
                mToolbarSearchView.setData(tag.text);
            }
        });

        // Both fragments are initialized only after their listeners are attached.
        mAggregateSearchFragment.initialize();
        mFilterableSearchFragment.initialize();

        //Initialize suggestion adapter
        mSearchSuggestionRecyclerLayout = findViewById(R.id.search_activity_suggestions_recycler_layout);
        mSearchSuggestionParentContainer = findViewById(R.id.search_activity_suggestions_parent_container);
        mSearchSuggestionAdapter = new SearchSuggestionRecyclerAdapter(mSearchSuggestionsDataset, new SearchSuggestionSelectedListener() {
            @Override
            public void onSearchSuggestionSelected(String text) {
                // mCurrentSearch is assigned before setData, so a change event for the same text
                // hits the early return in onSearchChanged instead of refetching suggestions.
                mCurrentSearch = text;
                mToolbarSearchView.setData(text);
                getSearchResults(text);
            }
        });
        mSearchSuggestionRecyclerLayout.getRecyclerView().setAdapter(mSearchSuggestionAdapter);
        // Pull-to-refresh is off for the suggestion list; suggestions reload only through typing.
        mSearchSuggestionRecyclerLayout.getSwipeRefreshLayout().setEnabled(false);

        mEmptySearchHelperContainer = findViewById(R.id.search_activity_empty_search_helper_container);

        //Drawer width is 75% of screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a 1080-pixel-wide display gives an 810-pixel drawer; the cast drops any
        // fraction.
        int width = (int) (displaymetrics.widthPixels * 0.75);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mRightDrawer.getLayoutParams();
        params.width = width;
        params.gravity = Gravity.END;
        mRightDrawer.setLayoutParams(params);

        mDrawerLayout.closeDrawer(Gravity.END);

        mToolbarSearchView.setOnSearchChangedListener(new OnSearchChangedListener() {
            @Override
            public void onSearchChanged(String text) {
                // A change event for the text already current does nothing except clear the tag
                // flag.
                if(mCurrentSearch != null && mCurrentSearch.equals(text)) {
                    mTagSelected = false;
                    return;
                }
                // A tag tap skips suggestions and goes straight to the aggregate results for the
                // tag text.
                if(mTagSelected) {
                    mTagSelected = false;
                    mCurrentSearch = text;
                    getSearchResults(text);
                    mSearchSuggestionParentContainer.setVisibility(View.GONE);
                    mAggregateSearchFragmentContainer.setVisibility(View.VISIBLE);
                    mFilterableSearchFragmentContainer.setVisibility(View.GONE);
                    mEmptySearchHelperContainer.setVisibility(View.GONE);
                    return;
                }
                mCurrentSearch = text;
                // Three or more characters, such as "cat", fetch suggestions; "ca" or an empty
                // field shows the helper and hides the filter item. Old suggestions are cleared
                // first so stale entries are not shown while the request runs.
                if (text.length() > 2) {
                    mSearchSuggestionsDataset.clear();
                    mSearchSuggestionAdapter.notifyDataSetChanged();
                    mSearchSuggestionParentContainer.setVisibility(View.VISIBLE);
                    mAggregateSearchFragmentContainer.setVisibility(View.GONE);
                    mFilterableSearchFragmentContainer.setVisibility(View.GONE);
                    mEmptySearchHelperContainer.setVisibility(View.GONE);
                    getSuggestions(text);
                } else {
                    mFilterMenuItem.setVisible(false);
                    mSearchSuggestionParentContainer.setVisibility(View.GONE);
                    mAggregateSearchFragmentContainer.setVisibility(View.GONE);
                    mFilterableSearchFragmentContainer.setVisibility(View.GONE);
                    
                    mEmptySearchHelperContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        mToolbarSearchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The enter key or the Done action with non-empty text runs a search; returning
                // false lets the default editor action handling continue.
                if(((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) && !mToolbarSearchView.getEditText().getText().toString().isEmpty()){
                    getSearchResults(mToolbarSearchView.getEditText().getText().toString());
                }
                return false;
            }
        });

        // getSearchResults dereferences mFilterMenuItem, which is set only in onCreateOptionsMenu,
        // so the preload search runs after a 250 ms delay instead of directly in onCreate.
        if(mCurrentSearch != null && !mCurrentSearch.isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mToolbarSearchView.setData(mCurrentSearch);
                    getSearchResults(mCurrentSearch);
                }
            }, 250);
        }

        // The keyboard is raised only when there is no preloaded query, since a preloaded search
        // hides it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mCurrentSearch == null || mCurrentSearch.isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mToolbarSearchView.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 250);

    }

    /**
     * Requests up to 10 suggestions for the query; the loader stays visible until the response is
     * rendered or the request fails.
     */
    private void getSuggestions(final String query){
        mSearchSuggestionRecyclerLayout.showLoader();
        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("limit", 10);
        Request.get(this, "https://mobileapi.app.example/v3.1.0/search/suggestions", params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                //Ignore responses for searches that are no longer current
                if(!query.equals(mCurrentSearch)){
                    return;
                }
                // The adapter is given the query that matches the list about to be rendered.
                mSearchSuggestionAdapter.setCurrentSearch(query);
                renderSuggestions(Dalrador.mGson.fromJson(responseString, SearchSuggestion[].class));
            }
            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // Failures show a generic toast and report the server body as an extra.
                Toast.makeText(SearchActivity.this, R.string.common__generic_error, Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", responseString);
                RavenUtils.reportError(new Exception("there was an error getting the suggestions"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                // Only failures hide the loader here; on success renderSuggestions hides it
                // instead.
                mSearchSuggestionRecyclerLayout.hideLoader();
            }
        });
    }

    /**
     * Rebuilds the list as the see-all entry for mCurrentSearch, then the suggestions in server
     * order, then a NoContentModel if the array is empty. For example, 3 suggestions give 4 items,
     * and none gives 2.
     */
    private void renderSuggestions(SearchSuggestion[] suggestions){
        mSearchSuggestionsDataset.clear();

        //The see all suggestions item
        SearchSuggestionSeeAllModel seeAll = new SearchSuggestionSeeAllModel();
        seeAll.text = mCurrentSearch;
        mSearchSuggestionsDataset.add(seeAll);

        //The rest of the suggestions
        Collections.addAll(mSearchSuggestionsDataset, suggestions);

        if(suggestions.length == 0) {
            mSearchSuggestionsDataset.add(new NoContentModel());
        }
        
        mSearchSuggestionAdapter.notifyDataSetChanged();
        mSearchSuggestionRecyclerLayout.hideLoader();
    }

    /**
     * Shows the aggregate pane, reveals the filter item, hands the query to the aggregate fragment
     * and hides the keyboard. It does not set mCurrentSearch; callers that need it updated set it
     * themselves.
     */
    private void getSearchResults(String query){
        //Launch the aggregate search fragment with the current search
        mFilterMenuItem.setVisible(true);
        mSearchSuggestionParentContainer.setVisibility(View.GONE);
        mAggregateSearchFragmentContainer.setVisibility(View.VISIBLE);
        mFilterableSearchFragmentContainer.setVisibility(View.GONE);
        mEmptySearchHelperContainer.setVisibility(View.GONE);
        mAggregateSearchFragment.getSearchResults(query);
        //Hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchSuggestionParentContainer.getWindowToken(), 0);
        }
    }

    /**
     * Resolves the type to an endpoint string through SearchFilterUtils, then has the filtered
     * fragment fetch results for mCurrentSearch with that endpoint and the selected filters, and
     * switches to its pane. The empty helper's visibility is left as it was.
     */
    private void showFilterableSearchFragmentWithParams(SearchFilterGroupTypes type, HashMap<String, ArrayList<SearchFilterItem>> params){
        String params_string = SearchFilterUtils.getSearchEndpoint(type);
        mFilterableSearchFragment.setCurrentType(type);
        mFilterableSearchFragment.getFilteredSearchResults(mCurrentSearch, params_string, params);
        mFilterableSearchFragmentContainer.setVisibility(View.VISIBLE);
        mAggregateSearchFragmentContainer.setVisibility(View.GONE);
        mSearchSuggestionParentContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_activity, menu);
        mFilterMenuItem = menu.findItem(R.id.search_filter);
        // Hidden until a search runs; getSearchResults shows it, and a query of two or fewer
        // characters hides it again.
        mFilterMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null){
            int id = item.getItemId();
            if(id == R.id.search_filter) {
                // Only the filter item opens the drawer; every item still passes on to the
                // superclass.
                mDrawerLayout.openDrawer(mRightDrawer);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
