/*
 * Adds a search bar to the paged recycler fragment and routes every fetch to a listener that owns
 * the dataset. finishViewInit connects the CustomSearchBar. Typing at least the minimum length
 * schedules a refresh that runs only if the text is unchanged after 150 ms, and cancelling clears
 * the search and asks for base data. getData, refresh and onNextPage mark the layout as loading,
 * then call onGetBaseData or onGetSearchData depending on whether mCurrentSearch is empty. If no
 * listener is set, nothing is fetched.
 */
package com.dalrador.androidnative.core.fragments;

import android.os.Handler;

import com.dalrador.androidnative.core.views.CustomSearchBar;

public abstract class SearchableRecyclerDalradorFragment extends RecyclerDalradorFragment {

    //-----------------------------------

    // Views
    protected CustomSearchBar mSearchBar;
    //-----------------------------------

    // Properties
    protected String mCurrentSearch;
    /**
     * Defaults to 1 and is replaced by the search bar's own minimum when the bar reports one.
     */
    protected int mMinimumSearchLength = 1;
    //-----------------------------------

    // Interfaces
    public interface SearchableRecyclerDalradorFragmentListener {

        /**
         * A callback that should be called when data needs to be gotten
         */
        void onGetBaseData();

        /**
         * Called instead of onGetBaseData whenever mCurrentSearch is non-empty.
         */
        void onGetSearchData();
        /**
         * Called on refresh and when the search is cancelled.
         */
        void clearDataset();
    }

    //-----------------------------------

    // Listeners

    private SearchableRecyclerDalradorFragmentListener mSearchableRecyclerDalradorFragmentListener;

    //-----------------------------------

    // Overrides and Setup

    @Override
    public void initialize() {
        // Guarded so the first fetch happens only once while mIsInitialized stays true.
        if(!mIsInitialized) {
            mIsInitialized = true;

            getData();
        }
    }

    @Override
    protected void finishViewInit() {

        if(mSearchBar == null) {
            // A subclass must assign mSearchBar before calling finishViewInit; otherwise this
            // throws an Error.
            throw new Error("A SearchBar is required to use the SearchableRecyclerDalradorFragment.");
        }

        if(mSearchBar.getMinTextLength() != null) {
            mMinimumSearchLength = mSearchBar.getMinTextLength();
        }

        // Setup search click listener
        mSearchBar.setSearchBarTextChangedListener(new CustomSearchBar.SearchBarTextChangedListener() {
            @Override
            public void onTextChanged(final String searchText) {
                // Stored right away so the delayed check below compares against the latest text.
                mCurrentSearch = searchText;

                // Perform the search
                if (mCurrentSearch.length() >= mMinimumSearchLength) {
                    // Shorter text still updates mCurrentSearch but schedules no refresh.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the user typed again within 150 ms, mCurrentSearch no longer
                            // equals this text and the run does nothing. For example, typing "ab"
                            // quickly schedules runs for "a" and "ab", and only the second one
                            // refreshes.
                            if (mCurrentSearch.equals(searchText)) {
                                mCurrentPage = 1;
                                refresh();
                            }
                        }
                    }, 150);
                }
            }
        });

        mSearchBar.setSearchCancelledListener(new CustomSearchBar.SearchBarCancelledListener() {
            @Override
            public void onSearchCancelled() {
                // With no listener, the search text is still cleared but no data is reloaded.
                mCurrentSearch = "";
                if (mSearchableRecyclerDalradorFragmentListener != null) {
                    mCurrentPage = 1;
                    mSearchableRecyclerDalradorFragmentListener.clearDataset();
                    mSearchableRecyclerDalradorFragmentListener.onGetBaseData();
                }
            }
        });
        // The base call then registers the listener and installs the adapter, so mRecyclerLayout
        // must already be set as well.
        super.finishViewInit();
    }

    //-----------------------------------

    // Implementations

    @Override
    public void onNextPage() {

        // Check if we need to use search or get base data
        if(mCurrentSearch == null || mCurrentSearch.isEmpty()) {
            getData();
        } else {
            performSearch();
        }
    }

    /**
     * Refreshes fragment with the current search if one exists.
     */
    @Override
    public void refresh() {
        // The loader is shown at once, even when the refresh itself is postponed.
        mRecyclerLayout.showLoader();

        // Retry later while data is still loading
        if(!mRecyclerLayout.isLoadingData()) {
            // The base refresh resets mCurrentPage to 1 and reopens pagination before the dataset
            // is cleared and page 1 is requested.
            super.refresh();

            if(mSearchableRecyclerDalradorFragmentListener != null) {
                mSearchableRecyclerDalradorFragmentListener.clearDataset();
            }

            if(mCurrentSearch == null || mCurrentSearch.isEmpty()) {
                getData();
            } else {
                performSearch();
            }
        } else {
            // Tries again every 100 ms until isLoadingData returns false, so two fetches are not
            // started on top of each other.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }
    }

    //-----------------------------------

    // Search

    // Executes search with the maintained mCurrentSearch!
    private void performSearch() {

        // Calls RecyclerDalradorFragment.getData directly, so loading is marked without this class's
        // override triggering onGetBaseData.
        super.getData();
        if(mSearchableRecyclerDalradorFragmentListener != null) {
            mSearchableRecyclerDalradorFragmentListener.onGetSearchData();
        }
    }

    @Override
    public void getData() {
        // Marks the layout as loading; the listener then loads the base (non-search) data.
        super.getData();
        if(mSearchableRecyclerDalradorFragmentListener != null) {
            mSearchableRecyclerDalradorFragmentListener.onGetBaseData();
        }
    }

    //-----------------------------------

    // Setters and Getters

    public void setSearchableRecyclerDalradorFragmentListener(SearchableRecyclerDalradorFragmentListener listener) {
        // With a null listener, every fetch and dataset clear that goes through it is skipped.
        this.mSearchableRecyclerDalradorFragmentListener = listener;
    }
}
