/*
 * Opens a search results screen for one query: the query travels as an intent extra, titles the
 * toolbar, and is handed to the results fragment declared in the layout.
 */
package com.dalrador.androidnative.drundstore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.fragments.StoreSearchResultsFragment;

/**
 * Shows store search results for the query passed in, for example a tag tapped on an item.
 */
public class StoreSearchResultsActivity extends BaseDalradorActivity {

    private static final String KEY_QUERY = "query";

    private StoreSearchResultsFragment mSearchResultsFragment;

    public static Intent newIntent(Context context, String query) {
        Intent intent = new Intent(context, StoreSearchResultsActivity.class);
        intent.putExtra(KEY_QUERY, query);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_search_results);

        String query = getIntent().getStringExtra(KEY_QUERY);

        Toolbar toolbar = findViewById(R.id.toolbar_store_search_results_activity);
        // A null query, as when the extra was never set, falls back to the generic search title;
        // the null is still passed unchanged to the fragment.
        toolbar.setTitle(query != null ? query : getString(R.string.store__search__window_title));
        setSupportActionBar(toolbar);

        // Looked up by id because the layout declares the fragment; a null lookup means no search
        // is started.
        mSearchResultsFragment = (StoreSearchResultsFragment) getSupportFragmentManager().findFragmentById(R.id.store_search_results_fragment);
        // setSearchQuery loads the first page itself.
        if (mSearchResultsFragment != null) {
            mSearchResultsFragment.setSearchQuery(query);
        }
    }
}
