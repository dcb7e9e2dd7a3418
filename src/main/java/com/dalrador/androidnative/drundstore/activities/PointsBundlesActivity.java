/*
 * Hosts the points bundles screen: it inflates a layout that already contains the bundles
 * fragment, titles the toolbar and makes it the action bar, then starts the fragment's loading by
 * calling initialize on it once from onCreate.
 */
package com.dalrador.androidnative.drundstore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.fragments.PointsBundlesFragment;

/**
 * Shows the PointsBundlesFragment declared in the layout, where points bundles can be bought.
 */
public class PointsBundlesActivity extends BaseDalradorActivity {

    private PointsBundlesFragment mPointsBundlesFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, PointsBundlesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_bundles);

        Toolbar toolbar = findViewById(R.id.toolbar_points_bundles_activity);
        toolbar.setTitle(R.string.store__fragment_point_bundles_title);
        setSupportActionBar(toolbar);

        // The fragment is declared in the layout, so it is looked up by id rather than added here;
        // if the lookup returns null, initialize is skipped and nothing loads.
        mPointsBundlesFragment = (PointsBundlesFragment) getSupportFragmentManager().findFragmentById(R.id.points_bundles_fragment);
        if (mPointsBundlesFragment != null) {
            mPointsBundlesFragment.initialize();
        }
    }
}
