/*
 * A thin host screen: onCreate inflates the layout, installs the toolbar as the action bar, then
 * looks up the fragment the layout declares, copies its title into the action bar and calls its
 * initialize. If the layout yields no such fragment, the toolbar stays untitled and nothing is
 * initialized.
 */
package com.dalrador.androidnative.base.modules.communityswitcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;

/**
 * Hosts the CommunitySwitcherFragment declared in its layout. Picking a row switches the active
 * membership and restarts the home screen.
 */
public class CommunitySwitcherActivity extends BaseDalradorActivity {

    /**
     * A plain explicit intent; this screen reads no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, CommunitySwitcherActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_switcher);

        Toolbar toolbar = findViewById(R.id.community_switcher_toolbar);
        setSupportActionBar(toolbar);

        // The lookup runs after setContentView, so the fragment declared in the layout already
        // exists by this point.
        CommunitySwitcherFragment fragment = (CommunitySwitcherFragment) getSupportFragmentManager().findFragmentById(R.id.community_switcher_fragment);
        if (fragment != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(fragment.getTitle());
            }
            // initialize is called only after the title has been read, and only when the fragment
            // was found.
            fragment.initialize();
        }
    }
}
